/*
 * Displays live progress and final results of a virus scan run by the shared AntiVirusController,
 * then sends the user back to the dashboard when they confirm or cancel. The activity registers
 * with the controller in onStart and unregisters in onStop, so its @Subscribe handlers only
 * receive scan events while it is started. Event handlers post their view updates 100 ms later
 * instead of writing the views directly, and onResume re-reads the persisted security state to
 * catch up on anything missed. The scan scope extra is used only to choose which analytics events
 * are logged.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.events.MMSInfectionFoundEvent;
import com.melnozo.mymobilesecurity.events.MMSScanInterruptedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanSafeEvent;
import com.melnozo.mymobilesecurity.events.MMSScanStartedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanningEvent;
import com.melnozo.mymobilesecurity.fragment.ScanBoardFragment;
import com.melnozo.mymobilesecurity.intent.DashboardIntent;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.utils.Analytics;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.squareup.otto.Subscribe;

public class AntiVirusAdvanceScanActivity extends BaseSideMenuActivity implements ScanBoardFragment.Callback {
    public AntiVirusController controller;
    public TextView scannedItemView;
    public TextView threatsFoundView;
    public TextView timeSpendView;
    public Button okButton;
    public View timeSpendContainer;

    /**
     * Set from the "scan_scope" extra in onCreate; a value equal to SCAN_SCOPE_CUSTOM, ignoring
     * case, logs custom-scan events and any other value logs full-scan events.
     */
    public String scanScope = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_advanced_scan);
        controller = AntiVirusController.getInstance(this);

        scanScope = getIntent().getExtras().getString("scan_scope");

        scannedItemView = (TextView) findViewById(R.id.scan_scanned_item);
        threatsFoundView = (TextView) findViewById(R.id.scan_threats_found);
        timeSpendView = (TextView) findViewById(R.id.scan_time_spend);
        timeSpendContainer = findViewById(R.id.scan_time_spend_container);
        // The elapsed-time row stays hidden until showScanResults reveals it.
        timeSpendContainer.setVisibility(View.GONE);

        okButton = (Button) findViewById(R.id.scan_advanced_option_ok_button);

        // Both counters start at zero and are filled in by restoreScanState on resume or by later
        // scan events.
        scannedItemView.setText("0");
        threatsFoundView.setText("0");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                DashboardIntent dashboardIntent = new DashboardIntent(AntiVirusAdvanceScanActivity.this);
                // Whether the dashboard shows its completion state follows controller.isSafe() at
                // the moment of the click.
                dashboardIntent.setShowComplete(controller.isSafe());
                // CLEAR_TOP reuses an existing dashboard by clearing the activities above it
                // instead of stacking another copy.
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboardIntent);
                finish();
            }
        });

        if (scanScope.equalsIgnoreCase(AntiVirusScanOptionActivity.SCAN_SCOPE_CUSTOM)) {
            Analytics.getInstance().logEvent("BeProtected",
                    "Custom_Scan_Started", "");
        } else {
            Analytics.getInstance().logEvent("BeProtected",
                    "Full_Scan_Started", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().recordScreen(this);
        restoreScanState();
    }


    /**
     * Maps the stored security state onto the screen: stopped or complete shows the final results,
     * in progress refreshes both counters from the controller, and any other state closes the
     * activity because there is no scan to show.
     */
    public final void restoreScanState() {
        SecurityState securityState = SecurityStateStrategy.getSecurityState(this);

        LogController.log("Security state:"+securityState);
        if (securityState == SecurityState.VIRUS_SCAN_STOP || securityState == SecurityState.VIRUS_SCAN_COMPLETE) {
            showScanResults();
        } else if (securityState == SecurityState.VIRUS_SCAN_PROGRESS) {
            threatsFoundView.setText(String.valueOf(controller.getUnignoredInfectionCount()));

            // The scanned-file count is written only when the controller's list exists; otherwise
            // the previous text stays.
            if (controller.getScannedFiles() != null)
                scannedItemView.setText(String.valueOf(controller.getScannedFiles().size()));
        } else if (securityState != SecurityState.VIRUS_SCAN_PROGRESS) {
            finish();
        }
    }

    @Subscribe
    public void onScanProgress(MMSScanningEvent event) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                scannedItemView.setText(String.valueOf(controller.getScannedFiles().size()));
            }
        };

        // View.postDelayed runs the update on the UI thread 100 ms later, and it reads the list
        // size at that moment, not at event time.
        scannedItemView.postDelayed(r, 100);
    }

    @Subscribe
    public void onInfectionFound(MMSInfectionFoundEvent event) {
        Analytics.getInstance().logEvent("BeProtected",
                "Malware_Found_Scan", event.getInfection().getAppPackageName());

        Runnable r = new Runnable() {
            @Override
            public void run() {
                threatsFoundView.setText(String.valueOf(controller.getUnignoredInfectionCount()));
            }
        };

        threatsFoundView.postDelayed(r, 100);
    }

    @Subscribe
    public void onScanComplete(MMSScanSafeEvent event) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                showScanResults();
            }
        };

        timeSpendView.postDelayed(r, 100);

        if (scanScope.equalsIgnoreCase(AntiVirusScanOptionActivity.SCAN_SCOPE_CUSTOM)) {
            // The duration is logged divided by 1000L with truncating long division, so 95500 is
            // logged as 95.
            Analytics.getInstance().logEvent("BeProtected",
                    "Custom_Scan_Done", "", controller.getPreviousScanTimeSpend() / 1000L);
        } else {
            Analytics.getInstance().logEvent("BeProtected",
                    "Full_Scan_Done", "", controller.getPreviousScanTimeSpend() / 1000L);
        }
    }

    @Subscribe
    public void onScanInterrupted(MMSScanInterruptedEvent event) {
        // do nothing
    }

    @Subscribe
    public void showScanInProgress(MMSScanStartedEvent event) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                scannedItemView.setText(String.valueOf(controller.getScannedFiles().size()));
            }
        };

        scannedItemView.postDelayed(r, 100);
    }

    /**
     * Fills in the time spent, the unignored threat count and the scanned-file count, then reveals
     * the time row and the OK button.
     */
    public final void showScanResults() {
        String timeSpend = Helper.getTimeElapse(controller.getPreviousScanTimeSpend());
        timeSpendView.setText(timeSpend);

        threatsFoundView.setText(String.valueOf(controller.getUnignoredInfectionCount()));
        scannedItemView.setText(String.valueOf(controller.getScannedFiles().size()));
        timeSpendContainer.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Registering before super.onStart lets this object receive controller events for as long
        // as it stays started.
        controller.register(this);
        super.onStart();
    }

    @Override
    public void onScanStop() {
        // The scan is stopped before the cancel event logs its duration, then the activity returns
        // to the dashboard the same way the OK button does, but without the completion flag.
        controller.stopScan();
        if (scanScope.equalsIgnoreCase(AntiVirusScanOptionActivity.SCAN_SCOPE_CUSTOM)) {
            Analytics.getInstance().logEvent("BeProtected",
                    "Custom_Scan_Cancel", "", controller.getPreviousScanTimeSpend() / 1000L);
        } else {
            Analytics.getInstance().logEvent("BeProtected",
                    "Full_Scan_Cancel", "", controller.getPreviousScanTimeSpend() / 1000L);
        }
        setResult(RESULT_OK);
        Intent dashboardIntent = new DashboardIntent(this);
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(dashboardIntent);
        finish();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so events posted while the activity is stopped
        // do not reach it.
        controller.unregister(this);
        super.onStop();
    }
}
