/*
 * Lists the anti-theft features and opens the screen for the row the user taps. For the remote
 * locate and remote delete rows it shows an upgrade dialog instead when the license controller
 * disallows premium features. On create it registers itself for device admin results; a grant
 * turns remote control on, and a refusal turns it off and closes the screen. Activity results go
 * first to the device admin helper, then to the options fragment, and reach the superclass only
 * when that fragment is absent or does not claim them.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.DeviceAdmin;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.fragment.AntiTheftOptionsFragment;
import com.melnozo.mymobilesecurity.fragment.CommonDialogFragment;

import timber.log.Timber;

public class AntiTheftOptionsActivity extends BaseSideMenuActivity implements AntiTheftOptionsFragment.Callback, DeviceAdmin.OnDeviceAdminResult {

    public LicenseController licenseController;
    public AntiTheftController antiTheftController;
    public DeviceAdmin deviceAdmin;
    public AntiTheftOptionsFragment optionsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainView(R.layout.activity_anti_theft_options);

        // init controllers
        licenseController = LicenseController.getInstance(this);
        antiTheftController = AntiTheftController.getInstance(this);
        // The helper is obtained from the controller for this activity, and the listener set next
        // receives its onSuccess or onQuit answer.
        deviceAdmin = antiTheftController.getDeviceAdministrator(this);
        deviceAdmin.setOnDeviceAdminResult(this);

        // After recreation the fragment manager has already restored the fragment into the
        // container, so this lookup finds it and no second copy is added.
        optionsFragment = (AntiTheftOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.enter_anti_theft_password_container);

        if (optionsFragment == null) {
            optionsFragment = new AntiTheftOptionsFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.enter_anti_theft_password_container, optionsFragment);
            // Kept off the back stack, so Back leaves the screen instead of emptying it.

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onListItemClick(int position) {
        // Positions 0 to 4 map to the fragment's list rows in order; any other position falls
        // through and does nothing.
        switch (position) {
            case 0:
                // SIM Change Detection
                Intent simChangeIntent = new Intent(this, AntiTheftSimChangeActivity.class);
                startActivity(simChangeIntent);
                break;

            case 1:
                // Remote Locate
                if (licenseController.allowPremiumFeatures()) {
                    Intent remoteLocateIntent = new Intent(this, AntiTheftRemoteLocateActivity.class);
                    startActivity(remoteLocateIntent);
                } else {
                    displayPremiumDialog();
                }
                break;

            case 2:
                // Sound Alarm
                Intent soundAlarmIntent = new Intent(this, AntiTheftSoundAlarmActivity.class);
                startActivity(soundAlarmIntent);
                break;

            case 3:
                // Remote Lock
                Intent remoteLockIntent = new Intent(this, AntiTheftRemoteLockDeviceActivity.class);
                startActivity(remoteLockIntent);
                break;

            case 4:
                // Remote Delete
                if (licenseController.allowPremiumFeatures()) {
                    Intent remoteDeleteIntent = new Intent(this, AntiTheftRemoteDeleteActivity.class);
                    startActivity(remoteDeleteIntent);
                } else {
                    displayPremiumDialog();
                }
                break;
        }
    }

    /**
     * Returns the field filled in onCreate; the dialog's anonymous listener uses it to reach the
     * fragment.
     */
    public static AntiTheftOptionsFragment getOptionsFragment(AntiTheftOptionsActivity activity) {
        return activity.optionsFragment;
    }

    /**
     * The positive button hands off to the fragment's startInApp. The tag lets the fragment
     * manager identify this dialog.
     */
    public void displayPremiumDialog() {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setBody(getString(R.string.brand_name), getString(R.string.license_expire_reminder_text));
        commonDialogFragment.setPositiveButton(getString(R.string.license_expire_upgrade_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getOptionsFragment(AntiTheftOptionsActivity.this).startInApp();
            }
        });

        commonDialogFragment.show(getSupportFragmentManager(), "LicenseManager.Dialog");
    }

    @Override
    public void onSuccess() {
        Timber.d("Device Admin granted");
        // A grant switches remote control on through the shared controller.
        antiTheftController.enableRemoteControl(true);
    }

    @Override
    public void onQuit() {
        Timber.d("Device Admin not granted");
        // A refusal switches remote control off and then leaves the screen.
        antiTheftController.enableRemoteControl(false);

        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);

        // The device admin helper sees every request code first, whatever the result code is.
        deviceAdmin.onActivityResult(requestCode);
        // If the fragment returns true, for example for its own purchase request code, the
        // superclass is skipped; a null fragment or a false return lets super handle the result.
        if (optionsFragment != null ? !optionsFragment.checkIabHelperHandleActivityResult(requestCode, resultCode, data) : true) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
