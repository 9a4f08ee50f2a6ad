/*
 * Antivirus settings screen showing the current regular-scan frequency and two switches, real-time
 * protection and malicious-link blocking, whose changes go to the host activity through Callback.
 * onViewCreated fetches the controller and preferences singletons, sets both switches from the
 * controller and attaches listeners. onResume runs after it and rewrites the frequency label from
 * preferences each time the screen returns to the front. Either switch is flipped back with a
 * toast when no virus database is present. Two helpers report whether an accessibility service is
 * enabled, one through AccessibilityManager and one by parsing the secure settings.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;

import java.util.List;

public class AntiVirusSettingFragment extends BaseFragment {
    public View regularScanContainer;
    public TextView currentRegularScanText;
    public SwitchCompat realTimeSwitch;
    public SwitchCompat maliciousLinksSwitch;
    public Callback callback;

    public AntivirusPreferencesHelper preferencesHelper;
    public AntiVirusController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_antivirus_setting, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a frequency saved on another screen shows once this one
        // is back in front. 15 days displays the default label, and any unknown value shows never.
        switch (preferencesHelper.getRegularScanOption()) {
            case AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_15_DAYS:
                currentRegularScanText.setText(R.string.antivirus_regular_scan_default);
                break;
            case AntivirusPreferencesHelper.PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_WEEKLY:
                currentRegularScanText.setText(R.string.antivirus_regular_scan_weekly);
                break;
            default:
                currentRegularScanText.setText(R.string.never);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        regularScanContainer = view.findViewById(R.id.container_regular_scan);
        currentRegularScanText = (TextView) view.findViewById(R.id.current_regular_scan);
        realTimeSwitch = (SwitchCompat) view.findViewById(R.id.real_time_pro_switch);
        maliciousLinksSwitch = (SwitchCompat) view.findViewById(R.id.malicious_links_blocking);
        controller = AntiVirusController.getInstance(getActivity());
        preferencesHelper = AntivirusPreferencesHelper.getInstance(getActivity());
        // The switches are set before their listeners are attached below, so restoring state sends
        // no callback.
        realTimeSwitch.setChecked(controller.isRealTimeProtectionEnabled());
        maliciousLinksSwitch.setChecked(controller.isMaliciousLinksEnabled());
        regularScanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRegularScanClick();
            }
        });
        realTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a virus database the switch is reverted and the user asked to download it
                if (!AntiVirusDatabaseController.getInstance(getActivity()).hasDatabase()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.download_database_text, getString(R.string.brand_name))
                            , Toast.LENGTH_LONG
                    ).show();
                    // toggle runs inside this listener while CompoundButton is still broadcasting,
                    // so it reverts the switch without a second notification. The callback below
                    // still receives the isChecked value the user chose.
                    buttonView.toggle();
                }
                callback.onRealTimeChecked(isChecked);
            }
        });
        maliciousLinksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!AntiVirusDatabaseController.getInstance(getActivity()).hasDatabase()) {
                    // Same guard as the real-time switch; the message is formatted with
                    // String.format instead of getString's arguments, giving the same text.
                    Toast.makeText(getActivity(), String.format(getString(R.string.download_database_text), getString(R.string.brand_name)), Toast.LENGTH_LONG).show();
                    buttonView.toggle();
                }

                callback.onMaliciousBlockingChecked(isChecked);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without Callback fails at attach time with a RuntimeException naming the activity
        // and the interface.
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement
                    , activity.getLocalClassName(), Callback.class.getName()));
        }
    }

    public interface Callback {
        void onRegularScanClick();

        void onRealTimeChecked(boolean isChecked);

        void onMaliciousBlockingChecked(boolean isChecked);
    }

    /**
     * Returns true if any enabled accessibility service, across all feedback types, has exactly
     * the given id; an empty list gives false.
     */
    public static boolean isAccessibilityEnabled(Context context, String id) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> runningServices = accessibilityManager
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo service : runningServices) {
            if (id.equals(service.getId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAccessibilityEnabled() {
        // Stays 0 when the setting is missing, because the caught SettingNotFoundException leaves
        // it unchanged, so the method then returns false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getActivity().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter stringColonSplitter =
                new TextUtils.SimpleStringSplitter(':');

        // Only a value of exactly 1 counts as enabled; any other value skips the service list.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The setting is a colon-separated list of component names; for example
                // "a.b/.One:c.d/x.Two" yields "a.b/.One" and then "c.d/x.Two".
                stringColonSplitter.setString(settingValue);
                while (stringColonSplitter.hasNext()) {
                    String accessibilityService = stringColonSplitter.next();
                    // Compares each entry, ignoring case, with this app's package name joined by a
                    // slash to a fixed service class name; the first match returns true.
                    if (accessibilityService.equalsIgnoreCase(getActivity().getPackageName() + "/com.telnolin.android.malwaredetection.IkarusAccessibilityService")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
