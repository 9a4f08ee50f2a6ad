package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;

/**
 * Shows list of app info items
 */
public class PrivacyControlAppsList extends BaseSideMenuActivity {

    /**
     * Content is placed with setMainView rather than setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set main content
        setMainView(R.layout.activity_privacy_control_apps);
    }

}
