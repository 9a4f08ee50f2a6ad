/*
 * Settings screen that lets the user pick how often a regular antivirus scan runs: every 15 days,
 * weekly, or never. onViewCreated checks the radio button matching the stored option and only then
 * attaches itself as the group's listener. onCheckedChanged stores the new option, schedules or
 * cancels the scan through AntiVirusController, logs an analytics event and closes the host
 * activity. The cancel button closes the activity without touching any setting.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Analytics;

import java.util.Calendar;

public class AntiVirusRegularScanSettingFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    public RadioGroup scanRadioGroup;
    public RadioButton weeklyScanButton;
    public RadioButton fifteenDaysScanButton;
    public RadioButton neverScanButton;
    public View cancelButton;

    public AntivirusPreferencesHelper preferencesHelper;
    public AntiVirusController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_antivirus_regular_scan_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scanRadioGroup = (RadioGroup) view.findViewById(R.id.scan_radio_group);
        weeklyScanButton = (RadioButton) view.findViewById(R.id.weekly_scan);
        fifteenDaysScanButton = (RadioButton) view.findViewById(R.id.fifteen_days_scan);
        neverScanButton = (RadioButton) view.findViewById(R.id.never_scan);
        cancelButton = view.findViewById(R.id.cancel);
        controller = AntiVirusController.getInstance(getActivity());
        preferencesHelper = AntivirusPreferencesHelper.getInstance(getActivity());
        // 0 = every 15 days, 1 = weekly, anything else = never
        switch (preferencesHelper.getRegularScanOption()) {
            case AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_15_DAYS:
                fifteenDaysScanButton.setChecked(true);
                break;
            case AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_WEEKLY:
                weeklyScanButton.setChecked(true);
                break;
            default:
                neverScanButton.setChecked(true);
        }
        // Attached after the initial setChecked call, so restoring the saved choice neither
        // reschedules the scan nor finishes the activity.
        scanRadioGroup.setOnCheckedChangeListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the stored option and schedule unchanged.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The next run is now plus the chosen period, and the same period is passed as the repeat
        // interval.
        long scheduleTime = Calendar.getInstance().getTimeInMillis();
        if (checkedId == R.id.fifteen_days_scan) {
            // This is int arithmetic: 15 * 24 * 3600 * 1000 = 1,296,000,000 ms, which fits under
            // Integer.MAX_VALUE (about 2.147 billion) before widening to long; a period of 25 days
            // or more would not fit.
            scheduleTime += 15 * 24 * 3600 * 1000;
            Analytics.getInstance().logEvent("Settings",
                    "Scan_Frequency",
                    "15 Days");
            preferencesHelper.setRegularScanOption(AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_15_DAYS);
            preferencesHelper.setRegularScanTime(scheduleTime);
            controller.activateRegularScanAtMillis(scheduleTime, 15 * 24 * 3600 * 1000);
        } else if (checkedId == R.id.weekly_scan) {
            // 7 days is 604,800,000 ms, so picking weekly at time T stores and schedules T +
            // 604,800,000.
            scheduleTime += 7 * 24 * 3600 * 1000;
            preferencesHelper.setRegularScanOption(AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_WEEKLY);
            preferencesHelper.setRegularScanTime(scheduleTime);
            controller.activateRegularScanAtMillis(scheduleTime, 7 * 24 * 3600 * 1000);
            Analytics.getInstance().logEvent("Settings",
                    "Scan_Frequency",
                    "Weekly");
        } else {
            // Only the option is stored here; the previously saved scan time stays in preferences.
            preferencesHelper.setRegularScanOption(AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_NEVER);
            Analytics.getInstance().logEvent("Settings",
                    "Scan_Frequency",
                    "Never");
            controller.deActivateRegularScan();
        }
        // Any selection, including never, closes the host activity, so the screen handles one
        // choice per visit.
        getActivity().finish();
    }
}
