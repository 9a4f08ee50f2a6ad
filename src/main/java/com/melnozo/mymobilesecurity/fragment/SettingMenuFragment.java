/*
 * Shows three menu entries and passes each click to the host, which onAttach requires to implement
 * Callback; only the anti-theft entry carries an intent.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnozo.mymobilesecurity.R;

/**
 * Menu entries: settings, anti-theft settings and the list of anti-theft commands, forwarded to
 * the host activity.
 */
public class SettingMenuFragment extends BaseFragment {
    /**
     * Set in onAttach; the click listeners assume it is non-null.
     */
    private Callback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without Callback the attach fails with a RuntimeException naming the host class and the
        // interface.
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_menu, container, false);
        view.findViewById(R.id.setting_menu_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDashboardClick();
            }
        });
        view.findViewById(R.id.setting_menu_anti_theft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses SettingFragment's rule, so this entry and the settings screen open the same
                // target: the PIN login when a password exists, else registration.
                callback.onAntiTheftClick(SettingFragment.getAntiTheftIntent(getActivity()));
            }
        });
        view.findViewById(R.id.setting_menu_anti_theft_commands).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAntiTheftCommandsClick();
            }
        });
        return view;
    }

    public static interface Callback {
        void onAntiTheftClick(Intent intent);

        void onDashboardClick();

        void onAntiTheftCommandsClick();
    }
}
