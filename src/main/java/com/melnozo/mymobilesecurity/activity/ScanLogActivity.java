/*
 * Shows the security scan log inside the side-menu layout; all content comes from the
 * activity_scan_log layout.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;

/**
 * Security scan log
 */
public class ScanLogActivity extends BaseSideMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_scan_log);

    }
}
