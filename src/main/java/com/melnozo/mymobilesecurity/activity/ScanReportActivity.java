/*
 * Shows the security scan report, but only while there is a finding to show or premium is active.
 * Each time it resumes, it closes itself if the antivirus controller reports the device safe and
 * premium features are not allowed. Back from a report opened as the task's root goes to the
 * dashboard instead of leaving the app.
 */
package com.melnozo.mymobilesecurity.activity;

import android.os.Bundle;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.intent.DashboardIntent;

/**
 * Displays security scan report.
 */
public class ScanReportActivity extends BaseSideMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_scan_report);
    }

    @Override
    public void onResume() {
        super.onResume();

        AntiVirusController antiVirusController = AntiVirusController.getInstance(this);
        LicenseController licenseController = LicenseController.getInstance(this);
        // Checked in onResume rather than onCreate, so a report left open closes when the user
        // returns once the device is safe.
        if (antiVirusController.isSafe() && !licenseController.allowPremiumFeatures()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            startActivity(new DashboardIntent(this));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
