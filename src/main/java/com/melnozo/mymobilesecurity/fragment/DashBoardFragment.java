/*
 * Drives a single status panel (circular progress bar, mark image, message, file line, percentage
 * text, spinner and one action button) and redraws it for each antivirus and database state.
 * onCreateView fetches the controller singletons, onViewCreated binds the views and creates the
 * handler, and onStart and onStop register and unregister this fragment with the two controllers
 * so that the @Subscribe methods receive scan and database events only while started. onResume and
 * several event handlers call refreshSecurityState, which maps the state from
 * SecurityStateStrategy to one show method. Each show method sets visibility, colours and the
 * button's click listener together, so the button always acts on the state being shown. The host
 * activity is cast to BaseActionBarActivity for the toolbar icon, and to DashboardActivity in one
 * click path.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telnolin.android.malwaredetection.ScanProgress;
import com.telnolin.android.malwaredetection.ScanScope;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiTheftLoginActivity;
import com.melnozo.mymobilesecurity.activity.AntiVirusScanOptionActivity;
import com.melnozo.mymobilesecurity.activity.BaseActionBarActivity;
import com.melnozo.mymobilesecurity.activity.DashboardActivity;
import com.melnozo.mymobilesecurity.activity.ScanReportActivity;
import com.melnozo.mymobilesecurity.analytics.AnalyticsUtils;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.events.MMSDatabaseCompletedDelayCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateErrorEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdateStartEvent;
import com.melnozo.mymobilesecurity.events.MMSDatabaseUpdatingEvent;
import com.melnozo.mymobilesecurity.events.MMSScanCompletedDelayCompletedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanSafeEvent;
import com.melnozo.mymobilesecurity.events.MMSScanStartFailedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanStartedEvent;
import com.melnozo.mymobilesecurity.events.MMSScanningEvent;
import com.melnozo.mymobilesecurity.intent.ScanReportIntent;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.state.ScanState;
import com.melnozo.mymobilesecurity.state.ScanStateHolder;
import com.melnozo.mymobilesecurity.state.SecurityState;
import com.melnozo.mymobilesecurity.state.SecurityStateStrategy;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.melnozo.mymobilesecurity.views.CircularProgressBar;
import com.squareup.otto.Subscribe;

import java.util.Date;

/**
 * Display the dashboard UI status
 */

public class DashBoardFragment extends BillingFragment {

    /**
     * View references stay null until onViewCreated binds them, so every show method and event
     * handler must run only after that point.
     */
    public TextView percentageText;
    public TextView fileText;
    public TextView messageText;
    public Button actionButton;
    public CircularProgressBar progressBar;
    public ImageView markImage;
    public ProgressBar spinner;
    /**
     * Controller and preference singletons are fetched in onCreateView so that they exist before
     * onStart registers this fragment with them.
     */
    public AntiVirusDatabaseController databaseController;
    public AntiVirusController antiVirusController;
    public LicenseController licenseController2;
    public AntivirusPreferencesHelper preferencesHelper;
    /**
     * Created in onViewCreated; it schedules retryRunnable, and onPause removes pending runs.
     */
    public Handler handler;
    /**
     * Polls every 500 ms. While a scan is still running it stops that scan and checks again. Once
     * nothing is scanning it starts a new scan. For example, if a scan is still active on the
     * first run, stopScan is called and the check repeats 500 ms later.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if(getAntiVirusController().isScanning()){
                getAntiVirusController().stopScan();
                // Reposting the same instance lets removeCallbacks(retryRunnable) cancel the whole
                // loop, both in onPause and before a fresh retry is scheduled.
                getHandler().postDelayed(this, 500);
            } else {
                getAntiVirusController().startScan();
            }
        }
    };

    /**
     * The canceled panel is shown right away instead of waiting for a controller event, so the
     * stop button gives immediate feedback.
     */
    public final void cancelScan() {
        getAntiVirusController().stopScan();
        showScanCanceled();
    }

    /**
     * Shown from the scan report button when premium features are not allowed; the positive button
     * hands off to startInApp.
     */
    public void displayPremiumDialog() {
        CommonDialogFragment dialog = new CommonDialogFragment();
        dialog.setBody(getString(R.string.brand_name), getString(R.string.license_expire_reminder_text));
        dialog.setPositiveButton(getString(R.string.license_expire_upgrade_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startInApp();
            }
        });

        // Needs an attached activity, because getActivity() supplies the fragment manager.
        dialog.show(getActivity().getSupportFragmentManager(), "LicenseManager.Dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All four come from getInstance with the activity context, so repeated view creation
        // reuses the same objects.
        databaseController = AntiVirusDatabaseController.getInstance(getActivity());
        antiVirusController = AntiVirusController.getInstance(getActivity());
        licenseController2 = LicenseController.getInstance(getActivity());
        preferencesHelper = AntivirusPreferencesHelper.getInstance(getActivity());

        return inflater.inflate(R.layout.fragment_scan_board, container, false);
    }

    @Override
    public void onPause() {
        // Drops any pending retry so that the stop and restart loop does not run while the
        // fragment is paused.
        handler.removeCallbacks(retryRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events that arrive between onStop and onStart are not received here, so the panel is
        // rebuilt from the current state instead of relying on missed events.
        refreshSecurityState();
    }

    @Override
    public void onStart() {
        // Registration here is paired with unregistration in onStop, which limits event delivery
        // to the started period.
        databaseController.register(this);
        antiVirusController.register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        databaseController.unregister(this);
        antiVirusController.unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new handler is created each time the view is created; it is bound to the looper of the
        // thread running onViewCreated.
        handler = new Handler();
        messageText = (TextView) view.findViewById(R.id.scan_board_message);
        actionButton = (Button) view.findViewById(R.id.scan_board_button);
        percentageText = (TextView) view.findViewById(R.id.scan_board_percentage);
        fileText = (TextView) view.findViewById(R.id.scan_board_file);
        progressBar = (CircularProgressBar) view.findViewById(R.id.scan_board_progressBar);
        markImage = (ImageView) view.findViewById(R.id.scan_board_mark);
        spinner = (ProgressBar) view.findViewById(R.id.scan_board_spinner);
    }

    @Subscribe
    public void refreshDatabaseUpdateProgress(MMSDatabaseUpdatingEvent event) {
        LogController.log("refreshDatabaseUpdateProgress");
        showDatabaseUpdating();
    }

    @Subscribe
    public void refreshScanProgress(MMSScanningEvent event) {
        // The progress may be null, which showScanProgress draws as 0% with the file line hidden.
        showScanProgress(event.getScanProgress());
    }

    @Subscribe
    public void showDatabaseCompleted(MMSDatabaseUpdateCompletedEvent event) {
        // Both success results show the complete panel. Cancel and download failures show the
        // network-error toast. Internal and local-file failures show fixed English toasts. All
        // four failure results fall back to the update-required panel, and any other result
        // rebuilds the panel from the current state.
        switch (event.getDatabaseUpdateResult()) {
            case DATABASE_UPDATED:
            case DATABASE_WAS_UP_TO_DATE:
                showDatabaseUpdateComplete();
                break;

            case CANCELLED:
            case DOWNLOAD_ERROR:
                Toast.makeText(getActivity(), getString(R.string.download_db_internet_error), Toast.LENGTH_LONG).show();
                showDatabaseUpdateRequired();
                break;

            case INTERNAL_ERROR:
                Toast.makeText(getActivity(), "Internal Error" , Toast.LENGTH_LONG).show();
                showDatabaseUpdateRequired();
                break;

            case LOCAL_FILE_ERROR:
                Toast.makeText(getActivity(), "Local file Error" , Toast.LENGTH_LONG).show();
                showDatabaseUpdateRequired();
                break;
            default:
                refreshSecurityState();;
        }
    }

    @Subscribe
    public void showDatabaseCompletedNotification(MMSDatabaseCompletedDelayCompletedEvent event) {
        // showDatabaseUpdateComplete hid the button, so it is made visible again before the panel
        // is rebuilt from the current state.
        actionButton.setVisibility(View.VISIBLE);
        refreshSecurityState();
    }

    @Subscribe
    public void showDatabaseStarted(MMSDatabaseUpdateStartEvent event) {
        // Resets the ring and the percentage to 0 at the start of an update, before the first
        // progress event arrives.
        progressBar.setProgress(0);
        percentageText.setText(Helper.getPercentageString(getActivity(), 0));
    }

    @Subscribe
    public void showDatabaseUpdateError(MMSDatabaseUpdateErrorEvent event) {
        refreshSecurityState();
    }

    @Subscribe
    public void showScanCompletedDelayCompleted(MMSScanCompletedDelayCompletedEvent event) {
        // Restores the button after the scan-complete delay and then rebuilds the panel from the
        // current state.
        actionButton.setVisibility(View.VISIBLE);
        refreshSecurityState();
    }

    // Show the safe report as the scan completed and no malware was found
    @Subscribe
    public void showScanCompletedWithoutMalware(MMSScanSafeEvent event) {
        // Update UI
        showScanReportSafe();
    }

    /**
     * Retry starting the scan after it failed to start
     */
    @Subscribe
    public void showScanFailedToStart(MMSScanStartFailedEvent event) {
        // The button shows the starting text while retryRunnable stops any running scan and
        // restarts it.
        LogController.log("scanStartFailed 2");
        actionButton.setBackgroundResource(R.drawable.round_border_shape);
        actionButton.setText(getResources().getString(R.string.scan_starting));
        // Removing first means repeated failure events leave only one pending retry rather than
        // several loops running in parallel.
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 500);
    }

    @Subscribe
    public void showScanStarted(MMSScanStartedEvent event) {
        LogController.log("Start scan true");
        // A null progress draws the scanning panel at 0% with no file name until the first
        // progress event.
        showScanProgress(null);
    }

    /**
     * Hides the action button; it reappears only when the delay-completed event runs
     * showDatabaseCompletedNotification or when another panel shows it again.
     */
    public final void showDatabaseUpdateComplete() {
        LogController.log("showDatabaseComplete");
        // Update UI
        progressBar.setIdleColorResource(R.color.mms_green);
        percentageText.setVisibility(View.GONE);
        markImage.setImageResource(R.drawable.tick_mark);
        markImage.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(R.string.update_database_success);
        actionButton.setVisibility(View.GONE);
        spinner.setVisibility(View.INVISIBLE);
        // Fills the ring to its marker position rather than to its maximum.
        progressBar.setProgress(progressBar.getMarkerProgress());
        ((BaseActionBarActivity) getActivity()).showSafeIcon();
    }

    /**
     * The button starts a database download. Only this panel and showDeviceSafe show the
     * last-update or last-scan line.
     */
    public final void showDatabaseUpdateRequired() {
        LogController.log("showShouldUpdateDatabase");
        markImage.setVisibility(View.VISIBLE);
        markImage.setImageResource(R.drawable.ic_exclamation_orange);
        percentageText.setVisibility(View.GONE);
        fileText.setVisibility(View.VISIBLE);
        progressBar.setIdleColorResource(R.color.mms_yellow);
        progressBar.setProgress(0);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(getString(R.string.update_database_text));
        spinner.setVisibility(View.INVISIBLE);
        actionButton.setBackgroundResource(R.drawable.round_border_shape);

        // A stored value of 0 means no update has been recorded, so the text "never" is shown
        // instead of a formatted date.
        String lastUpdateDate = getString(R.string.never);
        long lastUpdate = GeneralPreferencesHelper.getInstance(getActivity()).getLastDatabaseUpdate();
        if (lastUpdate != 0L) {
            lastUpdateDate = Helper.getDateAsString(getActivity(), new Date(lastUpdate));
        }
        // The date (or "never") is also passed as the substring to bold within the full sentence.
        fileText.setText(Helper.getPartialBoldString(getString(R.string.update_database_last_update, lastUpdateDate), lastUpdateDate));

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.update_database_button);
        actionButton.setTextColor(getResources().getColor(R.color.mms_grey));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the button only shows a toast and the panel stays as it is;
                // otherwise startDownloadDB switches to the updating panel.
                if (Helper.isNetworkAvailable(getActivity())) {
                    startDownloadDB();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.download_db_internet_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        ((BaseActionBarActivity) getActivity()).showWarningIcon();
    }

    public void showDatabaseUpdating() {
        LogController.log("showDatabaseUpdating");
        // Progress is read from the controller at call time, so any updating event redraws the
        // latest values regardless of which event triggered it.
        int percent = databaseController.getDatabaseUpdateProgressPercent();
        progressBar.setProgress(percent);
        percentageText.setText(Helper.getPercentageString(getActivity(), percent));
        double megaByteDownloaded = databaseController.getMegaDownloaded();
        // The bold part is located by matching the number formatted with "%.2f"; for example,
        // 3.456 MB becomes "3.46". It is bolded only if the string resource renders the number the
        // same way.
        fileText.setText(Helper.getPartialBoldString(
                getString(R.string.download_database_downloaded_size, megaByteDownloaded),
                String.format("%.2f", megaByteDownloaded)));
        messageText.setVisibility(View.GONE);
        markImage.setVisibility(View.GONE);
        fileText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        progressBar.setIdleColorResource(R.color.grey_box_color);
        percentageText.setVisibility(View.VISIBLE);
        ((BaseActionBarActivity) getActivity()).showSafeIcon();
    }

    /**
     * Also used when silent update is on, so database update states show this panel instead of
     * download screens.
     */
    public final void showDeviceSafe() {
        fileText.setVisibility(View.VISIBLE);
        percentageText.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        markImage.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.INVISIBLE);
        markImage.setImageResource(R.drawable.tick_mark);
        messageText.setText(getString(R.string.device_safe));

        // A stored 0 is treated as no scan yet, and a null date is passed to getDateAsString in
        // that case.
        final long lastScanDate = preferencesHelper.getLastScan();
        Date date = null;
        if (lastScanDate != 0L) {
            date = new Date(lastScanDate);
        }
        String dateString = Helper.getDateAsString(getActivity(), date);
        fileText.setText(Helper.getPartialBoldString(getString(R.string.last_scan, dateString), dateString));

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.scan_button);
        actionButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.mms_grey));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(getActivity(), "scan_clicked");
                // Unlike the scan buttons on the initial-scan and canceled panels, this one forces
                // the app-only scope before starting, which later decides the report type in
                // showScanReportSafe.
                getAntiVirusController().setScanScope(ScanScope.APP_ONLY);
                getAntiVirusController().startScan();
            }
        });
        progressBar.setProgress(0);
        actionButton.setBackgroundResource(R.drawable.round_border_shape);
        progressBar.setIdleColorResource(R.color.mms_green);
        ((BaseActionBarActivity) getActivity()).showSafeIcon();
    }

    /**
     * The button opens ScanReportActivity, and the ring fills to its marker position in red.
     */
    public final void showInfectionFound() {
        // Update UI
        messageText.setVisibility(View.VISIBLE);
        markImage.setVisibility(View.VISIBLE);
        percentageText.setVisibility(View.GONE);
        fileText.setVisibility(View.GONE);
        messageText.setText(R.string.infection_found_text);
        markImage.setImageResource(R.drawable.ic_exclamation_red);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.resolve_infection_button);
        actionButton.setTextColor(getResources().getColor(R.color.mms_red));
        // The old listener is cleared before the new one is set; the visible result is the same as
        // a direct replacement.
        actionButton.setOnClickListener(null);
        actionButton.setBackgroundResource(R.drawable.round_border_shape_red);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent killerIntent = new Intent(getActivity(), ScanReportActivity.class);
                startActivity(killerIntent);
            }
        });
        progressBar.setIdleColorResource(R.color.mms_red);
        progressBar.setProgress(progressBar.getMarkerProgress());
        spinner.setVisibility(View.INVISIBLE);
        ((BaseActionBarActivity) getActivity()).showAlertIcon();
    }

    /**
     * The scan starts with whatever scope the controller already holds; no scope is set here.
     */
    public final void showInitialScanRequired() {
        progressBar.setProgress(0);
        progressBar.setIdleColorResource(R.color.mms_yellow);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(R.string.run_initial_scan);
        markImage.setVisibility(View.VISIBLE);
        markImage.setImageResource(R.drawable.ic_exclamation_orange);
        fileText.setVisibility(View.GONE);
        percentageText.setVisibility(View.GONE);
        spinner.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.scan_button);
        actionButton.setTextColor(getResources().getColor(R.color.mms_grey));
        actionButton.setBackgroundResource(R.drawable.round_border_shape);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent(getActivity(), "scan_clicked");
                getAntiVirusController().startScan();
            }
        });
        ((BaseActionBarActivity) getActivity()).showWarningIcon();
    }

    /**
     * Same look as the initial-scan panel but with the canceled message; this scan button does not
     * send the analytics event.
     */
    public final void showScanCanceled() {
        progressBar.setProgress(0);
        progressBar.setIdleColorResource(R.color.mms_yellow);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(R.string.scan_user_canceled_text);
        markImage.setVisibility(View.VISIBLE);
        markImage.setImageResource(R.drawable.ic_exclamation_orange);
        fileText.setVisibility(View.GONE);
        percentageText.setVisibility(View.GONE);
        spinner.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.scan_button);
        actionButton.setTextColor(getResources().getColor(R.color.mms_grey));
        actionButton.setBackgroundResource(R.drawable.round_border_shape);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAntiVirusController().startScan();
            }
        });
        ((BaseActionBarActivity) getActivity()).showWarningIcon();
    }

    /**
     * Used both for live progress events and by refreshSecurityState when a scan is already
     * running on resume.
     */
    public final void showScanProgress(ScanProgress scanProgress) {
        int progress;
        if (scanProgress != null) {
            // Computed in double to avoid integer truncation before scaling; for example, 37 of
            // 120 gives 30.83, which is shown as 30.
            final double percent = (double) scanProgress.getScannedCount() * 100
                    / scanProgress.getMax();

            // Values above 100 are capped; for example, 130 of 120 gives 108.3, which becomes 100.
            // A max of 0 gives Infinity, which is capped to 100, or NaN when nothing has been
            // scanned, which casts to 0.
            if (percent >= 100) {
                progress = 100;
            } else {
                progress = (int) percent;
            }

            fileText.setVisibility(View.VISIBLE);
            String fileName = scanProgress.getFilePath().getName();
            // Prefers the installed app's name when the package resolves to an AppInfo with a
            // name; otherwise it falls back to the bare file name.
            final AppInfo app = Helper.getAppInfo(getContext(), scanProgress.getAppPackageName());
            if(app != null && app.appName != null) {
                fileText.setText(app.appName);
            } else {
                fileText.setText(fileName);
            }
        } else {
            fileText.setVisibility(View.INVISIBLE);
            progress = 0;
        }

        percentageText.setVisibility(View.VISIBLE);
        progressBar.setIdleColorResource(R.color.grey_box_color);
        messageText.setVisibility(View.GONE);
        markImage.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        // The text is cleared because the stop icon background acts as the button face while
        // scanning.
        actionButton.setText("");
        actionButton.setBackgroundResource(R.drawable.ic_stop_scan);
        // The listener is replaced on every progress update, so the button always calls cancelScan
        // while this panel is shown.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelScan();
            }
        });
        spinner.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        percentageText.setText(Helper.getPercentageString(getActivity(), progress));
        ((BaseActionBarActivity) getActivity()).showSafeIcon();
    }

    /**
     * Reached from the no-malware event and from refreshSecurityState; the ring fills to its
     * maximum rather than to the marker.
     */
    public final void showScanReportSafe() {
        messageText.setVisibility(View.VISIBLE);
        markImage.setVisibility(View.VISIBLE);
        percentageText.setVisibility(View.GONE);
        fileText.setVisibility(View.GONE);
        spinner.setVisibility(View.INVISIBLE);
        markImage.setImageResource(R.drawable.tick_mark);
        messageText.setText(R.string.scan_report_safe_message);
        progressBar.setProgress(progressBar.getMaxProgress());
        progressBar.setIdleColorResource(R.color.mms_green);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.view_full_report);
        actionButton.setTextColor(getResources().getColor(R.color.mms_grey));
        actionButton.setBackgroundResource(R.drawable.round_border_shape);
        actionButton.setOnClickListener(null);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without premium features the dialog is shown instead of a report; in both cases
                // the state reset below still runs.
                if (licenseController2.allowPremiumFeatures()) {
                    // The scope of the previous scan picks the report: app-only scans open the
                    // application report, and every other scope opens the customised scan report.
                    if (getAntiVirusController().getPreviousScope() == ScanScope.APP_ONLY) {
                        // Report for an app-only scan
                        ScanReportIntent killerIntent = new ScanReportIntent(getActivity(), ScanReportIntent.APPLICATION_REPORT);
                        startActivity(killerIntent);
                    } else {
                        // Report for any other scan scope
                        ScanReportIntent killerIntent = new ScanReportIntent(getActivity(), ScanReportIntent.CUSTOMISE_SCAN_REPORT);
                        startActivity(killerIntent);
                    }
                } else {
                    displayPremiumDialog();
                }
                // Clicking the report moves the shared scan state back to IDLE and refreshes the
                // notification, so the next refresh no longer shows the scan-complete panel.
                ScanStateHolder.setScanState(ScanState.IDLE);
                NotificationController.getInstance(getActivity()).refreshNotificationStatus();
            }
        });
        ((BaseActionBarActivity) getActivity()).showSafeIcon();
    }

    /**
     * Show a warning to the user if any feature is disabled.
     *
     * @param state the current state of securities
     */
    public final void showSecurityWarning(final SecurityState state) {
        // Only the three feature-off states set the icon, colours and message here. Any other
        // state leaves them as they were, while the shared lines below still run.
        switch (state) {
            case ANTI_THEFT_OFF:
                markImage.setImageResource(R.drawable.ic_exclamation_red);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.resolve_infection_button);
                actionButton.setTextColor(getResources().getColor(R.color.mms_red));
                actionButton.setOnClickListener(null);
                this.progressBar.setIdleColorResource(R.color.mms_red);
                actionButton.setBackgroundResource(R.drawable.round_border_shape_red);
                ((BaseActionBarActivity) getActivity()).showAlertIcon();
                messageText.setText(R.string.notify_anti_theft_off);
                break;

            case VIRUS_REAL_TIME_OFF:
                markImage.setImageResource(R.drawable.ic_exclamation_red);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.resolve_infection_button);
                actionButton.setTextColor(getResources().getColor(R.color.mms_red));
                actionButton.setOnClickListener(null);
                this.progressBar.setIdleColorResource(R.color.mms_red);
                actionButton.setBackgroundResource(R.drawable.round_border_shape_red);
                ((BaseActionBarActivity) getActivity()).showAlertIcon();
                messageText.setText(R.string.notify_real_time_off);
                break;

            case VIRUS_SAFE_SURF_OFF:
                markImage.setImageResource(R.drawable.ic_exclamation_orange);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.resolve_infection_button);
                actionButton.setTextColor(getResources().getColor(R.color.mms_grey));
                actionButton.setOnClickListener(null);
                progressBar.setIdleColorResource(R.color.mms_yellow);
                actionButton.setBackgroundResource(R.drawable.round_border_shape);
                ((BaseActionBarActivity) getActivity()).showWarningIcon();
                messageText.setText(R.string.notify_safe_surf_off);
        }

        messageText.setVisibility(View.VISIBLE);
        markImage.setVisibility(View.VISIBLE);
        percentageText.setVisibility(View.GONE);
        fileText.setVisibility(View.GONE);

        // This listener replaces the null set in the switch. It branches again on the captured
        // state: anti-theft needs the host to be a DashboardActivity, while both antivirus states
        // open the scan options screen.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case ANTI_THEFT_OFF:
                        ((DashboardActivity) getActivity()).showAntiThiefSetting(AntiTheftLoginActivity.LAYOUT_SETTING);
                        break;

                    case VIRUS_REAL_TIME_OFF:
                    case VIRUS_SAFE_SURF_OFF:
                        Intent commonIntent = new Intent(getActivity(), AntiVirusScanOptionActivity.class);
                        startActivity(commonIntent);
                        break;
                }
            }
        });
        // The ring fills to its marker position in the idle colour chosen above.
        progressBar.setProgress(this.progressBar.getMarkerProgress());
        spinner.setVisibility(View.INVISIBLE);
        // Forces a redraw of the whole fragment view after many view properties have changed.
        getView().invalidate();
    }

    public void startDownloadDB() {
        LogController.log("startDownloadDB");
        // The updating panel is drawn first so the click shows feedback before the controller
        // starts the update with the UI task type.
        showDatabaseUpdating();
        databaseController.updateDatabase(AntiVirusDatabaseController.Task.UI);
    }

    /**
     * Called from onResume and from the event handlers to rebuild the panel from the state
     * SecurityStateStrategy computes, rather than from any single event.
     */
    public final void refreshSecurityState() {
        final SecurityState securityState = SecurityStateStrategy.getSecurityState(getActivity());
        switch (securityState) {
            case VIRUS_SCAN_PROGRESS:
                // The progress comes from a static getter and may be null, in which case the panel
                // shows 0%.
                showScanProgress(AntiVirusController.getCurrentScanProgress());
                break;

            case ANTI_THEFT_OFF:
            case VIRUS_REAL_TIME_OFF:
            case VIRUS_SAFE_SURF_OFF:
                showSecurityWarning(securityState);
                break;

            case VIRUS_SCAN_REQUIRED:
                showInitialScanRequired();
                break;

            case VIRUS_SCAN_STOP:
                showScanCanceled();
                break;

            case VIRUS_SCAN_COMPLETE:
                showScanReportSafe();
                break;

            case VIRUS_INFECTION_FOUND:
                showInfectionFound();
                break;

            case VIRUS_DATABASE_UPDATE_PROGRESS:
                // With silent updates on, both database states show the showDeviceSafe panel, so
                // download progress and prompts stay hidden.
                if (preferencesHelper.isSilentUpdate()) {
                    showDeviceSafe();
                } else {
                    showDatabaseUpdating();
                }
                break;

            case VIRUS_DATABASE_DOWNLOAD_REQUIRED:
                if (preferencesHelper.isSilentUpdate()) {
                    showDeviceSafe();
                } else {
                    showDatabaseUpdateRequired();
                }
                break;

            default:
                // Any state not listed above, including the plain protected state, shows the
                // showDeviceSafe panel.
                showDeviceSafe();
                break;
        }
    }

    /**
     * Used by the anonymous listeners and by retryRunnable to reach the controller stored in
     * onCreateView.
     */
    private AntiVirusController getAntiVirusController() {
        return antiVirusController;
    }

    private Handler getHandler() {
        return handler;
    }
}
