/*
 * Hosts the settings fragment and opens the screen it asks for: the antivirus settings through
 * AntiVirusSettingIntent, or an anti-theft screen from an intent the fragment builds itself.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.SettingFragment;
import com.melnozo.mymobilesecurity.intent.AntiVirusSettingIntent;
import com.melnozo.mymobilesecurity.utils.Analytics;

/**
 * Proceed to other fragments - anti virus, anti theft, other fragments
 */
public class SettingActivity extends SettingsTopLevelActivity implements SettingFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

    }

    @Override
    public void onAntiVirusClick() {
        startActivity(new AntiVirusSettingIntent(SettingActivity.this));
    }

    @Override
    public void onAntiTheftClick(Intent intent) {
        startActivity(intent);
    }

    /**
     * Recording in onResume counts the screen each time it returns to the foreground, not only
     * when it is first created.
     */
    @Override
    public void onResume() {
        super.onResume();
        //analytics
        final Analytics analytics = Analytics.getInstance();
        analytics.recordScreen(this);
    }

}
