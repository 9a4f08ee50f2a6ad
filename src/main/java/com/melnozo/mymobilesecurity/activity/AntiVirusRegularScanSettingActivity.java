/*
 * A plain host: after BaseActivity's own setup, onCreate only sets the regular scan setting
 * layout, and no other logic runs here.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;

/**
 * Hosts the regular scan frequency choice. The fragment stores the choice, sets the alarm and
 * closes this screen.
 */
public class AntiVirusRegularScanSettingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus_regular_scan_setting);
    }
}
