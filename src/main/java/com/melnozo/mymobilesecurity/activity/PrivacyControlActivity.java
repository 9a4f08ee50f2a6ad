/*
 * Shows the privacy control overview and opens a detail screen for location, contacts, messages or
 * device info apps when the fragment reports a click. Each category click goes through
 * startPrivacyDetailControlIntent, which checks the license controller. With premium features
 * allowed it starts a PrivacyDetailControlIntent for that filter type; otherwise it shows an
 * upgrade dialog whose button asks the fragment to start an in-app purchase. Results from that
 * purchase return through onActivityResult, which offers them to the same fragment before the
 * superclass.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.fragment.CommonDialogFragment;
import com.melnozo.mymobilesecurity.fragment.PrivacyControlFragment;
import com.melnozo.mymobilesecurity.intent.PrivacyDetailControlIntent;
import com.melnozo.mymobilesecurity.intent.PrivacyDetailControlIntent.AppFilterType;
import com.melnozo.mymobilesecurity.utils.Helper;

import timber.log.Timber;

/**
 * Handles app privacy settings
 */
public class PrivacyControlActivity extends BaseSideMenuActivity implements PrivacyControlFragment.Callback {

    public PrivacyControlFragment privacyControlFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set main content
        setMainView(R.layout.activity_privacy_control);
        TextView privacyControlAbout = (TextView) findViewById(R.id.privacy_control_about);
        String aboutLabel = getString(R.string.privacy_control_about_label);
        String aboutDescription = getString(R.string.privacy_control_about_description);
        int tintColor = getResources().getColor(R.color.transparent_dark);
        // The label, description and tint colour are handed to Helper, which fills the about text
        // view.
        Helper.setDescriptiveText(privacyControlAbout, aboutLabel, aboutDescription, tintColor);

        // The field starts null on each new activity instance, so this block runs on every
        // onCreate and replaces whatever the container holds.
        if (privacyControlFragment == null) {
            privacyControlFragment = new PrivacyControlFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.frg_privacy_control, privacyControlFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so back leaves the screen at once rather
        // than first popping the fragment transaction added to the back stack in onCreate.
        finish();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        boolean isHandled = false;
        if (privacyControlFragment != null) {
            // Offers the result to the fragment's billing helper first; only unclaimed results
            // reach the superclass.
            isHandled = privacyControlFragment.checkIabHelperHandleActivityResult(requestCode, resultCode, data);
        }
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //launch other detailed activities
    public final void startPrivacyDetailControlIntent(AppFilterType appFilterType) {
        // Example: a contacts click with premium allowed opens the detail screen filtered by
        // CONTACT; without premium the same click shows the upgrade dialog and starts nothing.
        LicenseController licenseController = LicenseController.getInstance(this);
        if (licenseController.allowPremiumFeatures()) {
            startActivity(new PrivacyDetailControlIntent(PrivacyControlActivity.this, appFilterType));
        } else {
            displayPremiumDialog();
        }
    }

    /**
     * The upgrade dialog has only a positive button, and its click calls privacyControlFragment,
     * which onCreate has set.
     */
    public void displayPremiumDialog() {
        CommonDialogFragment commonDialogFragment = new CommonDialogFragment();
        commonDialogFragment.setBody(getString(R.string.brand_name), getString(R.string.license_expire_reminder_text));
        commonDialogFragment.setPositiveButton(getString(R.string.license_expire_upgrade_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        privacyControlFragment.startInApp();
                    }
                });
        commonDialogFragment.show(getSupportFragmentManager(), "LicenseManager.Dialog");
    }

    @Override
    public void onLocationClick() {
        // Each of the four click callbacks maps one category to its AppFilterType and goes through
        // the same premium check.
        startPrivacyDetailControlIntent(AppFilterType.LOCATION);
    }

    @Override
    public void onContactsClick() {
        startPrivacyDetailControlIntent(AppFilterType.CONTACT);
    }

    @Override
    public void onMessagesClick() {
        startPrivacyDetailControlIntent(AppFilterType.MESSAGE);
    }

    @Override
    public void onDeviceInfoClick() {
        startPrivacyDetailControlIntent(AppFilterType.DEVICE_INFO);
    }
}
