/*
 * Shows the anti-theft settings screen: two switches filled from AntiThiefPreferencesHelper and
 * three text rows. Each tap or toggle is passed to the host activity through Callback. initViews
 * finds the views and calls loadSettings before setListeners attaches any listener, so filling the
 * switches the first time notifies no one. onResume reloads the preferences each time the screen
 * returns, so values the host saved elsewhere show up here. The fragment never writes the
 * preferences itself and leaves all action on a toggle to the host.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;

public class AntiTheftOptionsSettingFragment extends BaseFragment
{
    private Callback callback;
    private SwitchCompat toggleSwitch;
    private TextView passwordText;
    private TextView reportingNumberText;
    private TextView simChangeText;
    /**
     * Hold the values from the most recent loadSettings, which is the only method that writes or
     * reads them.
     */
    private boolean remoteCommandEnabled;
    private boolean simChangeDetectEnabled;
    private SwitchCompat simChangeToggle;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof Callback))
        {
            throw new RuntimeException(
                    activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }

        callback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_anti_theft_options_setting, null, false);
        initViews(root);
        setListeners();
        return root;
    }

    private void initViews(View root)
    {
        this.toggleSwitch = (SwitchCompat) root.findViewById(R.id.anti_theft_toggle);
        this.passwordText = (TextView) root.findViewById(R.id.txv_anti_theft_password);
        this.reportingNumberText = (TextView) root.findViewById(R.id.txv_reporting_number);

        this.simChangeText = (TextView) root.findViewById(R.id.txv_sms_sim_change);
        this.simChangeToggle = (SwitchCompat) root.findViewById(R.id.anti_theft_sim_change_reporting_toggle);

        loadSettings();
    }

    private void setListeners()
    {

        this.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Fires for user taps and also for setChecked calls that change the state, such as
                // a reload in onResume that finds a different stored value.
                callback.onAntiTheftToggleChanged(isChecked);
            }
        });

        this.passwordText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onAntiTheftPasswordClick();
            }
        });
        this.reportingNumberText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onReportingNumberClick();
            }
        });
        this.simChangeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onSMSForSIMChangedClick();
            }
        });

        this.simChangeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                callback.onReportingToggleChanged(isChecked);
            }
        });
    }

    private void loadSettings()
    {
        this.remoteCommandEnabled = AntiThiefPreferencesHelper.getInstance(getActivity()).isRemoteCommandEnabled();
        this.simChangeDetectEnabled = AntiThiefPreferencesHelper.getInstance(getActivity()).isSimChangeDetectEnabled();

        // CompoundButton.setChecked calls the change listener only when the state actually
        // changes, so a reload that finds the same stored value sends nothing to the host.
        this.toggleSwitch.setChecked(remoteCommandEnabled);
        this.simChangeToggle.setChecked(simChangeDetectEnabled);

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // On the first display this runs right after onCreateView has loaded the same values, so
        // the switches already match and no listener fires.
        loadSettings();
    }

    public interface Callback
    {
        void onAntiTheftToggleChanged(boolean enabled);

        void onAntiTheftPasswordClick();

        void onReportingNumberClick();

        void onSMSForSIMChangedClick();

        void onReportingToggleChanged(boolean enabled);
    }
}
