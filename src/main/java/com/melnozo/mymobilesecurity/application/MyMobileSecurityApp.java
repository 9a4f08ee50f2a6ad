package com.melnozo.mymobilesecurity.application;

import com.google.firebase.FirebaseApp;
import com.melnozo.mymobilesecurity.analytics.AnalyticsUtils;

public class MyMobileSecurityApp extends BaseApp {

    public static final String FLAVOUR_NAME = "softonic";

    @Override
    public void onCreate() {
        super.onCreate();
        // Push registration needs the default FirebaseApp; on a device the init provider has
        // made it already and this returns it.
        FirebaseApp.initializeApp(this);
        // Runs after base startup. Until here, tracking calls only log.
        AnalyticsUtils.initAnalytics(MyMobileSecurityApp.this);
    }
}
