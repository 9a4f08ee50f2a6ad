/*
 * Hosts the settings menu fragment and turns its callbacks into screen starts: an anti-theft
 * intent supplied by the fragment, the settings screen through SettingIntent, and the anti-theft
 * commands activity. Each resume records the screen with analytics.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.SettingMenuFragment;
import com.melnozo.mymobilesecurity.intent.SettingIntent;
import com.melnozo.mymobilesecurity.utils.Analytics;

/**
 * Menu to navigate to settings and anti-theft options
 */
public class SettingMenuActivity extends SettingsTopLevelActivity implements SettingMenuFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        //analytics
        final Analytics analytics = Analytics.getInstance();
        analytics.recordScreen(this);
    }

    @Override
    public void onAntiTheftClick(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onDashboardClick() {
        // The dashboard callback starts SettingIntent, so this click opens the settings screen.
        startActivity(new SettingIntent(SettingMenuActivity.this));
    }

    @Override
    public void onAntiTheftCommandsClick() {
        startActivity(new Intent(this, AntiTheftOptionsCommandsActivity.class));
    }

}
