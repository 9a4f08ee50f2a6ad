/*
 * Guides anti-theft registration through two fragment steps and handles the device administrator
 * answer that follows. showSetupStep picks the step from stored state: with no password it shows
 * step 1, and with a password but no saved reporting number it shows step 2 under a tag. The
 * device admin result arrives in onActivityResult, which passes it to the controller's DeviceAdmin
 * object with this activity as listener. onSuccess and onQuit then record whether remote control
 * is on, and either let step 2 open its accessibility dialog or, when step 2 is absent, go to the
 * dashboard.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.DeviceAdmin;
import com.melnozo.mymobilesecurity.fragment.RegisterStep1Fragment;
import com.melnozo.mymobilesecurity.fragment.RegisterStep2Fragment;
import com.melnozo.mymobilesecurity.intent.DashboardIntent;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;

import timber.log.Timber;

/**
 * Handles anti-theft registration and device admin access
 */
public class RegisterActivity extends BaseActivity implements DeviceAdmin.OnDeviceAdminResult {

    /**
     * Tag given to step 2 when it is added, so the device admin callbacks can look it up.
     */
    public static final String STEP2_TAG = "step2";

    public AntiTheftController antiTheftController;
    public AntiThiefPreferencesHelper antiThiefPreferences;

    /**
     * Request codes for activities started during registration; they must differ from
     * DeviceAdmin.REQUEST_CODE, which onActivityResult routes to the device admin handler.
     */
    public static final int REQUEST_COUNTRY_CODE = 102;
    public static final int REQUEST_PICK_CONTACT = 103;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        antiTheftController = AntiTheftController.getInstance(this);
        antiThiefPreferences= AntiThiefPreferencesHelper.getInstance(this);
        showSetupStep();

        // Step 2's admin request answers only while admin is off, so it is given up for a step
        // still to come; a finished registration keeps it.
        if (!antiTheftController.hasPassword() || !antiThiefPreferences.isReportingNumberSaved())
            IkarusDeviceAdminstratorControl.removeAppAsDeviceAdministrator(this);
    }

    /**
     * Example: with a password set and no reporting number, only the step 2 branch runs; with both
     * present neither branch adds a fragment and the container stays empty.
     */
    public final void showSetupStep() {
        if (!antiTheftController.hasPassword()) {    // Password not set yet
            RegisterStep1Fragment step1 = new RegisterStep1Fragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, step1);
            ft.commit();
        } else if (!antiThiefPreferences.isReportingNumberSaved()) {
            RegisterStep2Fragment step2 = new RegisterStep2Fragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, step2, STEP2_TAG);
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DeviceAdmin.REQUEST_CODE) {
            DeviceAdmin deviceAdmin = antiTheftController.getDeviceAdministrator(this);
            // The listener is set before the result is forwarded, so onSuccess or onQuit below is
            // called for this result.
            deviceAdmin.setOnDeviceAdminResult(this);
            deviceAdmin.onActivityResult(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSuccess() {
        Timber.d("Device Admin granted");
        antiTheftController.enableRemoteControl(true);
        // Only the granted path cancels the setup security notification and clears the
        // updated-from-phase-one flag; onQuit leaves both as they are.
        Helper.cancelNotification(this, R.id.setup_security_notification);
        GeneralPreferencesHelper.getInstance(this).setRemoteCommandEnabledFromPhase1(true);
        GeneralPreferencesHelper.getInstance(this).setUpdatedFromPhaseONE(false);
        RegisterStep2Fragment step2 = (RegisterStep2Fragment) getSupportFragmentManager().findFragmentByTag(STEP2_TAG);
        // Step 2 being present means registration is still in progress, so the flow continues with
        // the accessibility dialog instead of leaving.
        if (step2 != null) {
            step2.launchAccessibilityDialog();
        } else {
            startActivity(new DashboardIntent(RegisterActivity.this));
            finish();
        }
    }

    @Override
    public void onQuit() {
        Timber.d("Device Admin not granted");
        antiTheftController.enableRemoteControl(false);
        GeneralPreferencesHelper.getInstance(this).setRemoteCommandEnabledFromPhase1(false);
        RegisterStep2Fragment step2 = (RegisterStep2Fragment) getSupportFragmentManager().findFragmentByTag(STEP2_TAG);
        if (step2 != null) {
            step2.launchAccessibilityDialog();
        } else {
            startActivity(new DashboardIntent(RegisterActivity.this));
            finish();
        }
    }

}
