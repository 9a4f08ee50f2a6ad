/*
 * Shows the antivirus and anti-theft entries and passes each click to the host, which onAttach
 * requires to implement Callback. The anti-theft click carries an intent from getAntiTheftIntent,
 * chosen at click time by whether a password is set. SettingMenuFragment uses the same method.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiTheftLoginActivity;
import com.melnozo.mymobilesecurity.activity.RegisterActivity;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.intent.AntiTheftSettingIntent;

/**
 * Settings entries: antivirus and anti-theft, forwarded to the host activity.
 */
public class SettingFragment extends BaseFragment {
    /**
     * Set in onAttach; the click listeners assume it is non-null.
     */
    private Callback callback;

    /**
     * Anti-theft settings sit behind the PIN login; without a PIN the user registers first.
     */
    public static Intent getAntiTheftIntent(Context context) {
        // With a password, the settings intent goes out with the setting layout style for the
        // login screen. Without one, the register screen opens instead.
        if (AntiTheftController.getInstance(context).hasPassword()) {
            Intent intent = new AntiTheftSettingIntent(context);
            intent.putExtra(AntiTheftLoginActivity.LAYOUT_STYLE, AntiTheftLoginActivity.LAYOUT_SETTING);
            return intent;
        }
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without Callback fails at attach time with a RuntimeException whose message names
        // the host class and the interface.
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.setting_antivirus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAntiVirusClick();
            }
        });
        view.findViewById(R.id.setting_anti_theft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at each click, so a password set since the view was made is taken into
                // account.
                callback.onAntiTheftClick(getAntiTheftIntent(getActivity()));
            }
        });
        return view;
    }

    public static interface Callback {
        void onAntiVirusClick();

        void onAntiTheftClick(Intent intent);
    }
}
