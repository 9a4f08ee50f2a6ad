/*
 * Runs the first-use license agreement as two fragments in one container. Accepting stores the
 * choice, enables the device-locker broadcast receiver, swaps in the accepted fragment and calls
 * initIkarus on the application object. Cancelling stores the refusal and closes the screen. The
 * accepted fragment's OK button then opens the tutorial and ends this activity.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.MyMobileSecurityApp;
import com.melnozo.mymobilesecurity.fragment.LicenseAgreementAcceptedFragment;
import com.melnozo.mymobilesecurity.fragment.LicenseAgreementFragment;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.state.SecurityState;

/**
 * License agreement activity
 */
public class LicenseAgreementActivity extends BaseTopLevelActivity implements
        LicenseAgreementFragment.Callback,
        LicenseAgreementAcceptedFragment.Callback {

    public LicensePreferencesHelper licensePreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_agreement);
        getSupportActionBar().setTitle("");
        setActionBarIcon(SecurityState.SAFETY);

        licensePreferences = LicensePreferencesHelper.getInstance(this);
    }

    @Override
    public void onAgreeButtonClick() {

        // The choice is stored before the receiver is enabled and before initIkarus runs.
        licensePreferences.saveEULAChoice(true);
        enableDeviceLocker();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.license_agreement_container, new LicenseAgreementAcceptedFragment())
                .commit();
        ((MyMobileSecurityApp) getApplicationContext()).initIkarus();

    }

    @Override
    public void onCancelButtonClick() {
        licensePreferences.saveEULAChoice(false);
        finish();
    }


    @Override
    public void onOKButtonClick() {
        //proceed to tutorial
        Intent tutorialIntent = new Intent(this, TutorialActivity.class);
        // Marks the launch as coming from the agreement flow, as opposed to the HelpActivity
        // launch that passes its own class name.
        tutorialIntent.putExtra("CallingActivity", LicenseAgreementActivity.class.getName());
        startActivity(tutorialIntent);
        // Finishing removes the agreement screen from the back stack, so back from the tutorial
        // does not return to it.
        finish();
    }

    /**
     * Turns on the IkarusDeviceLocker.Receiver component at runtime when the agreement is
     * accepted; DONT_KILL_APP keeps the app process running while the component state changes.
     */
    public final void enableDeviceLocker(){
        ComponentName componentName = new ComponentName(this, IkarusDeviceLocker.Receiver.class);
        getPackageManager().setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
