/*
 * Settings screen for anti-theft with two switches: the main anti-theft toggle and the SIM-change
 * reporting toggle. Fragment callbacks open the password, reporting-number and SIM-change SMS
 * screens and report switch changes. Turning anti-theft on needs device admin rights. When the
 * phase-one flag is set, switching on opens registration instead; otherwise missing rights start
 * an admin request, and its onSuccess or onQuit sets remote control and the switch. Switching
 * either feature off first shows a confirmation dialog, whose buttons either apply the change or
 * restore the switch.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.DeviceAdmin;
import com.melnozo.mymobilesecurity.controller.SimChangeController;
import com.melnozo.mymobilesecurity.fragment.AntiTheftOffAlertDialogFragment;
import com.melnozo.mymobilesecurity.fragment.AntiTheftOptionsSettingFragment;
import com.melnozo.mymobilesecurity.fragment.AntiTheftReportingSettingDialogFragment;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;

import timber.log.Timber;

public class AntiTheftOptionsSettingActivity extends SettingsTopLevelActivity implements AntiTheftOptionsSettingFragment.Callback, AntiTheftReportingSettingDialogFragment.Callback, AntiTheftOffAlertDialogFragment.Callback, DeviceAdmin.OnDeviceAdminResult {
    public SwitchCompat antiTheftToggle;
    public SwitchCompat simChangeReportingToggle;
    public AntiTheftReportingSettingDialogFragment reportingSettingDialog;
    public AntiTheftOffAlertDialogFragment offAlertDialog;
    public AntiTheftController antiTheftController;
    public DeviceAdmin deviceAdmin;
    /**
     * True while an admin request is open, so repeated toggling starts only one request; onSuccess
     * and onQuit clear it.
     */
    public boolean adminRequestPending = false;
    /**
     * Cached copy of the preference, read again on every anti-theft toggle change.
     */
    public boolean isUpdatedFromPhaseOne = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_options_setting);

        simChangeReportingToggle = (SwitchCompat) findViewById(R.id.anti_theft_sim_change_reporting_toggle);
        antiTheftToggle = (SwitchCompat) findViewById(R.id.anti_theft_toggle);

        // init controllers
        antiTheftController = AntiTheftController.getInstance(this);

        isUpdatedFromPhaseOne = GeneralPreferencesHelper.getInstance(this).isUpdatedFromPhaseONE();
        // The device admin helper is only set up here when the phase-one flag is clear; with the
        // flag set, deviceAdmin stays null at this point.
        if(!isUpdatedFromPhaseOne) {
            deviceAdmin = antiTheftController.getDeviceAdministrator(this);
            deviceAdmin.setOnDeviceAdminResult(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Four cases: with admin rights, on enables remote control and refreshes the icon, and off
     * asks for confirmation; without rights, on starts a request unless one is pending, and off
     * does nothing.
     */
    public final void setAntiTheftEnabled(boolean isEnabled) {
        // Asked of the system, since deviceAdmin is null when the screen opened with the phase-one
        // flag set.
        if (IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(this)) {
            if (isEnabled) {
                AntiTheftController.getInstance(this).enableRemoteControl(true);
                // The icon is recomputed from the security state after remote control changes, so
                // it shows the new state.
                setActionBarIcon(SecurityStateStrategy.getSecurityState(this));

            } else {
                showAntiTheftOffAlert();
            }
        } else if (isEnabled && !adminRequestPending) {
            // The flag is raised before the request starts, so a second toggle made while the
            // request is open falls through.
            adminRequestPending = true;
            deviceAdmin = antiTheftController.getDeviceAdministrator(this);
            deviceAdmin.setOnDeviceAdminResult(this);
        }
    }

    public final void showAntiTheftOffAlert() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Kept in a field so onDialogUnderstandClick can dismiss this exact dialog; it is null
        // until the alert has been shown once.
        offAlertDialog = new AntiTheftOffAlertDialogFragment();
        offAlertDialog.show(fragmentManager, null);
    }

    public final void showReportingSettingDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Kept so the OK and Cancel callbacks can dismiss this exact dialog.
        reportingSettingDialog = new AntiTheftReportingSettingDialogFragment();
        reportingSettingDialog.show(fragmentManager, null);
    }

    ///-----Callback---------------
    @Override
    public void onAntiTheftPasswordClick() {
        Intent intent = new Intent(this, AntiTheftResetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onReportingNumberClick() {
        Intent intent = new Intent(this, AntiTheftReportingNumberSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSMSForSIMChangedClick() {
        Intent intent = new Intent(this, AntiTheftSimCardChangeSMSSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAntiTheftToggleChanged(boolean isChecked) {
        // Check phase 1 status
        isUpdatedFromPhaseOne = GeneralPreferencesHelper.getInstance(this).isUpdatedFromPhaseONE();
        Log.i("MMS","[isUpdatedFromPhaseONE 2]: "+isUpdatedFromPhaseOne);
        if(isUpdatedFromPhaseOne) {
            if(isChecked) {
                // With the phase-one flag set, registration opens 500 ms after switching on;
                // switching off does nothing in this branch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AntiTheftOptionsSettingActivity.this, RegisterActivity.class);
                        startActivity(intent);
                    }
                },500);
            }
        }
        else {
            setAntiTheftEnabled(isChecked);
        }
    }

    @Override
    public void onReportingToggleChanged(boolean isChecked) {

        if (!isChecked) {
            // Turning reporting off is not applied yet; the dialog's OK or Cancel decides, while
            // turning it on takes effect immediately.
            showReportingSettingDialog();
        }
        else {
            SimChangeController.getInstance(this).enableSimChangeDetect(true);
        }
    }

    @Override
    public void onDialogWarningSimChangeOKClick() {
        // The callbacks act only if this activity created the dialog.
        if (reportingSettingDialog != null) {
            SimChangeController.getInstance(this).enableSimChangeDetect(false);
            reportingSettingDialog.dismiss();
            simChangeReportingToggle.setChecked(false);
        }
    }

    @Override
    public void onDialogWarningSimChangeCancelClick() {
        if (reportingSettingDialog != null) {
            // Cancel keeps detection on and puts the switch back to checked.
            SimChangeController.getInstance(this).enableSimChangeDetect(true);
            reportingSettingDialog.dismiss();
            simChangeReportingToggle.setChecked(true);
        }
    }

    @Override
    public void onDialogUnderstandClick() {
        AntiTheftController antiTheftController = AntiTheftController.getInstance(this);
        // Remote control is turned off only after the user confirms in the alert.
        if (offAlertDialog != null) {
            antiTheftController.enableRemoteControl(false);
            setActionBarIcon(SecurityStateStrategy.getSecurityState(this));
            offAlertDialog.dismiss();
        }
    }

    @Override
    public void onDialogUnderstandCancel() {
        // The controller state was never changed on this path, so only the switch is restored.
        antiTheftToggle.setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, not only Up, opens the dashboard; CLEAR_TOP removes the activities
        // stacked above an existing dashboard instance.
        Intent upIntent = new Intent(this, DashboardActivity.class);
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess() {
        // Clearing the flag lets a later toggle start a new request.
        adminRequestPending = false;
        antiTheftController.enableRemoteControl(true);
        antiTheftToggle.setChecked(true);
        Timber.d("Device Admin granted");
    }

    @Override
    public void onQuit() {
        adminRequestPending = false;
        antiTheftController.enableRemoteControl(false);
        antiTheftToggle.setChecked(false);

        Timber.d("Device Admin not granted");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every request code is passed on to the device admin helper after the superclass has
        // handled it.
        deviceAdmin.onActivityResult(requestCode);
    }
}
