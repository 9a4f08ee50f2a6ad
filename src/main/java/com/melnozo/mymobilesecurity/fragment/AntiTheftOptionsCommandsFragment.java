/*
 * Shows the static list of anti-theft SMS commands and changes it only according to the Android
 * version.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftOptionsCommandsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_anti_theft_options_commands, null, false);

        // On Android O and later the lock row is removed with GONE and the alarm row gets the
        // light command background. Older versions show the layout unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((RelativeLayout) rootView.findViewById(R.id.lock_layout)).setVisibility(View.GONE);
            ((RelativeLayout) rootView.findViewById(R.id.alarm_layout)).setBackgroundResource(R.color.commands_sms_bg_light);
        }
        return rootView;
    }
}
