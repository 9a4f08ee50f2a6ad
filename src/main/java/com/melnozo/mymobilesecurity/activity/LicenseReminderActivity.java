/*
 * Hosts the license reminder fragment and routes purchase results to it. onCreate reuses a
 * fragment already attached to the container and adds a new one only when none is found. A
 * successful billing refreshes the notification status and closes the screen. Activity results go
 * first to the fragment's billing helper, and only results it does not claim reach the superclass.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.fragment.LicenseReminderFragment;

import timber.log.Timber;

/**
 * License reminder shown to user
 */
public class LicenseReminderActivity extends BaseTopLevelActivity implements LicenseReminderFragment.Callback {

    public LicenseReminderFragment reminderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_reminder);
        // After recreation the fragment manager has already restored the fragment, so looking it
        // up here avoids adding a second copy.
        reminderFragment = (LicenseReminderFragment) getSupportFragmentManager().findFragmentById(R.id.license_reminder_frg);

        // Guarded because getSupportActionBar returns null when the window has no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.drawable.logo_orange);
        }
        if (reminderFragment == null) {
            reminderFragment = new LicenseReminderFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.license_reminder_frg, reminderFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onBillingSuccess() {
        // The notification status is recomputed after the purchase, before the screen closes.
        NotificationController.getInstance(this).refreshNotificationStatus();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        boolean isHandled = false;
        if (reminderFragment != null) {
            Timber.d("fragment not null");
            // The helper reports whether the request belonged to its purchase flow; true stops the
            // result here.
            isHandled = reminderFragment.checkIabHelperHandleActivityResult(requestCode, resultCode, data);
        }
        if (!isHandled) {
            Timber.d("Activity result 2");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
