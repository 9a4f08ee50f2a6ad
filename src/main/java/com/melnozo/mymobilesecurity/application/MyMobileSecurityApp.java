package com.melnozo.mymobilesecurity.application;

import com.melnozo.mymobilesecurity.analytics.AnalyticsUtils;

public class MyMobileSecurityApp extends BaseApp {

    public static final String FLAVOUR_NAME = "softonic";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after base startup. Until here, tracking calls only log.
        AnalyticsUtils.initAnalytics(MyMobileSecurityApp.this);
    }
}
