/*
 * Acts as the scan options screen: it starts full or custom scans through the shared
 * AntiVirusController, toggles real-time protection and malicious-link blocking, and opens the
 * scan log. A full scan starts in two steps: onFullScanClick asks the controller to start, and the
 * MMSScanStartedEvent that follows, received only between onStart and onStop, opens the progress
 * screen. Custom scans need premium features and a non-empty external storage root, and they go
 * through a file browser first. Request codes 0 and 1 returning RESULT_OK close this screen; other
 * results go to the fragment's checkIabHelperHandleActivityResult.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.telnolin.android.malwaredetection.ScanScope;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.events.MMSScanStartedEvent;
import com.melnozo.mymobilesecurity.fragment.AntiVirusScanOptionFragment;
import com.melnozo.mymobilesecurity.fragment.CommonDialogFragment;
import com.melnozo.mymobilesecurity.fragment.NoMemoryCardDialog;
import com.melnozo.mymobilesecurity.intent.DashboardIntent;
import com.melnozo.mymobilesecurity.intent.ScanLogIntent;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class AntiVirusScanOptionActivity extends BaseSideMenuActivity
        implements AntiVirusScanOptionFragment.Callback {
    /**
     * Values for the "scan_scope" extra, which AntiVirusAdvanceScanActivity compares ignoring
     * case.
     */
    public static final String SCAN_SCOPE_FULL = "SCOPE_FULL";
    public static final String SCAN_SCOPE_CUSTOM = "SCOPE_CUSTOM";
    public AntiVirusController controller;
    public NotificationController notificationController;

    public LicenseController licenseController;



    public AntiVirusScanOptionFragment scanOptionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_detailed_scan);

        controller = AntiVirusController.getInstance(this);
        notificationController = NotificationController.getInstance(this);
        licenseController = LicenseController.getInstance(this);
        // findFragmentById returns null when the layout has no fragment with this id, and
        // onActivityResult checks for that.
        scanOptionFragment = (AntiVirusScanOptionFragment) getSupportFragmentManager().findFragmentById(R.id.frg_detailed_scan);
    }

    @Override
    public void onStart() {
        controller.register(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().recordScreen(this);
    }

    @Override
    public void onStop() {
        controller.unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // Example: the file browser returning RESULT_OK with code 1 finishes this screen, while a
        // RESULT_CANCELED from it falls through to the fragment check.
        if ((requestCode == 0 || requestCode == 1) && resultCode == RESULT_OK) {
            finish();
        }else if (scanOptionFragment != null) {
            // The base implementation runs only when the fragment does not claim the result.
            if (!scanOptionFragment.checkIabHelperHandleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewLog() {
        startActivity(new ScanLogIntent(this));
    }

    @Override
    public void onRealTimeProChecked(final boolean enabled) {
        controller.setRealTimeProtection(enabled);
        // The state is re-read after the change so the action bar icon reflects the new setting,
        // and the notification is refreshed to match.
        SecurityState secState = SecurityStateStrategy.getSecurityState(this);
        setActionBarIcon(secState);

        notificationController.refreshNotificationStatus();

        // Analytics logging runs on an AsyncTask background thread, and the final flag is captured
        // by the anonymous class.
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
    public void onSafeSurfChecked(final boolean enabled) {
        controller.setMaliciousLinksBlockingEnabled(enabled);
        SecurityState secState = SecurityStateStrategy.getSecurityState(this);
        setActionBarIcon(secState);

        notificationController.refreshNotificationStatus();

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
    public void onFullScanClick() {
        // A running full scan reopens its progress screen, no running scan starts a full scan, and
        // any other running scan only shows a toast.
        if (controller.isScanning() && controller.getPreviousScope() == ScanScope.FULL) {
            startAdvancedFullScan();
        } else if (!controller.isScanning()) {
            controller.setScanScope(ScanScope.FULL);
            // No screen opens here; onScanStarted opens one when the controller posts
            // MMSScanStartedEvent.
            controller.startScan();
        }else {
            Toast.makeText(this, R.string.scan_in_progress, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCustomScanClick() {
        boolean allowPremiumFeatures = licenseController.allowPremiumFeatures();
        if (allowPremiumFeatures) {
            // External storage counts as ready only when its root lists at least one entry; a null
            // listing or an empty root shows the no-memory-card dialog.
            boolean isSDCardReady =
                    Environment.getExternalStorageDirectory().listFiles() != null &&
                            Environment.getExternalStorageDirectory().listFiles().length > 0;
            if (isSDCardReady) {
                // A running scan that is neither app-only nor full is treated as a custom scan, so
                // its progress screen is reopened and this screen finishes right after launching
                // it.
                if (controller.isScanning() && controller.getPreviousScope() != ScanScope.APP_ONLY && controller.getPreviousScope() != ScanScope.FULL) {
                    Intent advancedScanIntent = new Intent(this, AntiVirusAdvanceScanActivity.class);
                    advancedScanIntent.putExtra("scan_scope", SCAN_SCOPE_CUSTOM);
                    startActivityForResult(advancedScanIntent, 0);
                    this.finish();
                } else if (controller.isScanning()) {
                    Toast.makeText(this, R.string.scan_in_progress, Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(this, CustomFileBrowserActivity.class);
                    // Request code 1 lets onActivityResult close this screen once the browser
                    // returns RESULT_OK.
                    startActivityForResult(intent, 1);
                }
            } else {
                NoMemoryCardDialog noMemoryCardDialog = new NoMemoryCardDialog();
                noMemoryCardDialog.show(getSupportFragmentManager(), "No memory card");
            }
        } else {
            displayPremiumDialog();
        }
    }


    /**
     * The upgrade button calls the fragment's startInApp, and the dialog is shown under the tag
     * LicenseManager.Dialog.
     */
    public void displayPremiumDialog() {
        CommonDialogFragment alertDialog = new CommonDialogFragment();
        DialogInterface.OnClickListener onPositive = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                scanOptionFragment.startInApp();
            }
        };
        alertDialog.setBody(getString(R.string.brand_name), getString(R.string.license_expire_reminder_text));
        alertDialog.setPositiveButton(getString(R.string.license_expire_upgrade_text), onPositive);
        alertDialog.show(getSupportFragmentManager(), "LicenseManager.Dialog");
    }

    /**
     * Runs for each scan start posted while this activity is registered, and opens the progress
     * screen with the full scope extra.
     */
    @Subscribe
    public void onScanStarted(MMSScanStartedEvent event) {
        Analytics.getInstance().logEvent("BeProtected",
                "Full_Scan_Started", "");
        startAdvancedFullScan();
    }

    public final void startAdvancedFullScan() {
        Intent advancedScanIntent = new Intent(this, AntiVirusAdvanceScanActivity.class);
        advancedScanIntent.putExtra("scan_scope", SCAN_SCOPE_FULL);
        // Request code 0 makes onActivityResult finish this screen when the progress screen
        // returns RESULT_OK.
        startActivityForResult(advancedScanIntent, 0);
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, going back opens the dashboard instead of
        // leaving the app.
        if (isTaskRoot()) {
            startActivity(new DashboardIntent(this));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
