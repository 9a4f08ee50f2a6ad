/*
 * Hosts the antivirus settings fragment under a blank action bar title and applies its toggles
 * through AntiVirusController. Real-time protection and malicious-link blocking change only when
 * AntiVirusDatabaseController reports a database, but each toggle is logged to analytics either
 * way. Forward navigation uses the push-left animations, and going back uses push-right.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.fragment.AntiVirusSettingFragment;
import com.melnozo.mymobilesecurity.intent.AntiVirusRegularScanSettingIntent;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.utils.Analytics;

public class AntiVirusSettingActivity extends BaseActionBarActivity implements AntiVirusSettingFragment.Callback{
    public AntiVirusController controller;
    public AntiVirusDatabaseController databaseController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antivirus_setting);

        getSupportActionBar().setTitle("");

        controller = AntiVirusController.getInstance(this);
        databaseController = AntiVirusDatabaseController.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().recordScreen(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition has to follow the start call so it replaces the default
        // animation for that transition.
        super.startActivity(intent);

        // Push-left transition
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        // Push-left transition
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed, which finishes this activity, so
        // the push-right animation applies to its exit.
        super.onBackPressed();

        // Push-right transition
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRegularScanClick() {
        startActivity(new AntiVirusRegularScanSettingIntent(this));
    }

    @Override
    public void onRealTimeChecked(final boolean enabled) {
        // Without a virus database, the controller, the notification and the action bar icon are
        // left unchanged.
        if (databaseController.hasDatabase()) {
            controller.setRealTimeProtection(enabled);
            // Reading the state after the change lets the action bar icon reflect the new setting.
            SecurityState secState = SecurityStateStrategy.getSecurityState(this);
            NotificationController.getInstance(this).refreshNotificationStatus();
            setActionBarIcon(secState);
        }

        // Logging runs on an AsyncTask background thread whether or not the setting was applied,
        // recording "On" or "Off".
        new AsyncTask<Void, Void, Void>(){
            @Override
            public Void doInBackground(Void... params) {
                String status = (enabled) ? "On" : "Off";
                Analytics.getInstance().logEvent("Settings", "RealTime_Status", status);
                return null;
            }
        }.execute();
    }

    @Override
    public void onMaliciousBlockingChecked(final boolean enabled) {
        // The same database guard as onRealTimeChecked, applied here to malicious-link blocking.
        if (databaseController.hasDatabase()) {
            controller.setMaliciousLinksBlockingEnabled(enabled);
            SecurityState secState = SecurityStateStrategy.getSecurityState(this);
            NotificationController.getInstance(this).refreshNotificationStatus();
            setActionBarIcon(secState);
        }

        new AsyncTask<Void, Void, Void>(){
            @Override
            public Void doInBackground(Void... params) {
                String status = (enabled) ? "On" : "Off";
                Analytics.getInstance().logEvent("Settings", "Malicious_links_Status", status);
                return null;
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, and it goes through onBackPressed so it gets the same
        // push-right animation; returning true marks every item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
