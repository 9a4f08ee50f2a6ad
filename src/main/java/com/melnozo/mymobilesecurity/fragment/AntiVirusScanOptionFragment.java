/*
 * Screen offering full and custom scans, toggles for real-time protection and safe browsing, and a
 * log button, all of which it forwards to its host activity. onAttach requires the activity to
 * implement Callback and keeps it. onCreateView inflates the layout and sets both switches from
 * AntiVirusController's current state, and onActivityCreated then wires every control to the
 * matching Callback method. Because the switches are set before their listeners exist, the initial
 * state does not trigger a callback.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiVirusController;

public class AntiVirusScanOptionFragment extends BillingFragment {

    /**
     * Host activity, set in onAttach; each listener calls it directly, so it must be non-null
     * whenever a control is used.
     */
    public Callback callback;

    public View fullScanButton;
    public View customScanButton;
    public SwitchCompat realTimeProSwitch;
    public SwitchCompat safeSurfSwitch;
    public Button viewLogButton;
    public AntiVirusController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached and no container is needed.
        View rootView = inflater.inflate(R.layout.fragment_detailed_scan, null, false);
        fullScanButton = rootView.findViewById(R.id.full_scan);
        customScanButton = rootView.findViewById(R.id.custom_scan);
        controller = AntiVirusController.getInstance(getActivity());
        realTimeProSwitch = (SwitchCompat) rootView.findViewById(R.id.real_time_pro_switch);
        // Reflects the controller's current setting; changes flow back only through the Callback,
        // not to the controller from here.
        realTimeProSwitch.setChecked(controller.isRealTimeProtectionEnabled());
        safeSurfSwitch = (SwitchCompat) rootView.findViewById(R.id.safe_surf_switch);
        safeSurfSwitch.setChecked(controller.isMaliciousLinksEnabled());
        viewLogButton = (Button) rootView.findViewById(R.id.view_log_button);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fullScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFullScanClick();
            }
        });
        customScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCustomScanClick();
            }
        });
        // Passes the new checked state as is; the host decides whether to apply it.
        realTimeProSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callback.onRealTimeProChecked(isChecked);
            }
        });
        safeSurfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callback.onSafeSurfChecked(isChecked);
            }
        });
        viewLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onViewLog();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Callback fails fast with a RuntimeException whose message
        // is built from a string resource, the activity's class name and the interface name.
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(),
                    Callback.class.getName()));
        }
    }

    public interface Callback {
        void onFullScanClick();

        void onCustomScanClick();

        void onRealTimeProChecked(boolean isChecked);

        void onSafeSurfChecked(boolean isChecked);

        void onViewLog();
    }
}
