/*
 * Sets up the support action bar for the screens that extend it, with an empty title and home/up
 * enabled, and tints its logo by security level: red for alerts, orange for warnings and green
 * otherwise. The level comes from SecurityStateStrategy on every resume once the EULA is accepted,
 * and from Otto events when a database update finishes.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateCompletedEvent;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.squareup.otto.Subscribe;

/**
 * Base activity class for all Activities with an ActionBar.
 */
public abstract class BaseActionBarActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        // setDisplayOptions(int) replaces every display flag with DISPLAY_SHOW_HOME, so the up
        // arrow must be enabled after it; swapping the two lines would clear it again.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the EULA is accepted the logo is left unchanged.
        if(LicensePreferencesHelper.getInstance(this).isEULAAccepted()) {
            setActionBarIcon(SecurityStateStrategy.getSecurityState(this));
        }
    }

    public void setActionBarIcon(SecurityState securityState){
        // Any state not listed in the two groups falls to the default branch and shows the green
        // logo.
        switch (securityState){
            case ANTI_THEFT_OFF :
            case VIRUS_REAL_TIME_OFF:
            case VIRUS_INFECTION_FOUND:
                showAlertIcon();
                break;
            case VIRUS_SAFE_SURF_OFF:
            case VIRUS_SCAN_REQUIRED:
            case VIRUS_SCAN_STOP:
            case VIRUS_DATABASE_DOWNLOAD_REQUIRED:
                showWarningIcon();
                break;
            default:
                showSafeIcon();
        }
    }

    public void showAlertIcon(){
        getSupportActionBar().setIcon(R.drawable.logo_red);
    }

    @Subscribe
    public void showDatabaseCompletedNotification(MMSDatabaseUpdateCompletedEvent databaseUpdateCompletedEvent){
        // A finished update sets the logo straight away, green on success or when already up to
        // date and orange on any listed failure, without rechecking the other protections; only
        // unlisted results recompute the full security state.
        switch (databaseUpdateCompletedEvent.getDatabaseUpdateResult()){
            case DATABASE_UPDATED:
            case DATABASE_WAS_UP_TO_DATE:
                showSafeIcon();
                break;
            case CANCELLED:
            case DOWNLOAD_ERROR:
            case INTERNAL_ERROR:
            case LOCAL_FILE_ERROR:
                showWarningIcon();
                break;
            default:
                setActionBarIcon(SecurityStateStrategy.getSecurityState(this));
        }
    }

    public void showSafeIcon(){
        getSupportActionBar().setIcon(R.drawable.logo_green);
    }

    public void showWarningIcon(){
        getSupportActionBar().setIcon(R.drawable.logo_orange);
    }
}
