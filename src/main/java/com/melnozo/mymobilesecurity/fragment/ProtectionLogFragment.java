package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnolin.android.malwaredetection.ScanProgress;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;

/**
 * Protection log fragment: shows number of apps scanned, number of files
 * scanned and number of blocked URLs
 * 
 */
public class ProtectionLogFragment extends BaseFragment {

    // **************************************************************
    // ************************ Member variables ********************
    // **************************************************************

    public AntiVirusController antiVirusController;
    public AntivirusPreferencesHelper prefsHelper;

    public TextView filesScannedView;
    public TextView appsScannedView;
    public TextView internetScannedView;

    public Handler handler;
    public Runnable updateRunnable;

    // **************************************************************
    // ************************ Life cycle ******************************
    // **************************************************************

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get current scan progress object.
        // If we are currently scanning, these numbers are updated from the
        // controller.
        // If we are not currently scanning, we show the last scan values
        // which are stored in preferences.
        ScanProgress scanProgress = AntiVirusController.getCurrentScanProgress();

        // Reads the live counters from the controller and posts itself again every 100ms. It only
        // stops when onDestroyView removes it.
        updateRunnable = new Runnable() {

            @Override
            public void run() {

                appsScannedView.setText(Helper.getFormattedCount(antiVirusController
                        .getScannedApps().size()));
                filesScannedView.setText(Helper.getFormattedCount(antiVirusController
                        .getScannedFiles().size()));
                internetScannedView.setText(Helper.getFormattedCount(antiVirusController
                        .getBlockedURLs().size()));
                // Iterate every 100ms
                handler.postDelayed(this, 100);
            }
        };

        // The views and helpers are set up in onCreateView, which runs before this method.
        if (isAdded()) {
            if (scanProgress == null) {
                // Not currently scanning
                appsScannedView.setText(Helper.getFormattedCount(prefsHelper
                        .getPreviousScanAppsCounter()));
                filesScannedView.setText(Helper.getFormattedCount(prefsHelper
                        .getPreviousScanFilesCounter()));
                internetScannedView.setText(Helper.getFormattedCount(prefsHelper
                        .getPreviousScanWebMonitorCounter()));
            } else {
                // Start updating current scan progress
                handler.postDelayed(updateRunnable, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_protection_log,
                null, false);

        appsScannedView = (TextView) rootView
                .findViewById(R.id.number_of_app_scanned);
        filesScannedView = (TextView) rootView
                .findViewById(R.id.number_of_file_scanned);
        internetScannedView = (TextView) rootView
                .findViewById(R.id.internet_scanned);

        antiVirusController = AntiVirusController.getInstance(getActivity());
        prefsHelper = AntivirusPreferencesHelper.getInstance(getActivity());
        // The Handler is created on the main thread, so updateRunnable runs there and may update
        // the views.
        handler = new Handler();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending callback ends the self-posting loop. Otherwise it would keep firing
        // after the view is gone, beside the one a new view starts in onActivityCreated.
        handler.removeCallbacks(updateRunnable);
    }
}
