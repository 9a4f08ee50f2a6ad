/*
 * Shows the warning text for an expiring license, provided by LicenseController, with an upgrade
 * button that starts the in-app purchase flow inherited from BillingFragment. When billing reports
 * success, the base class handles it first and then the host activity is notified through
 * Callback.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.LicenseController;

public class LicenseReminderFragment extends BillingFragment {

    private Callback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Callback makes attach fail with a RuntimeException.
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }
    }

    @Override
    public void onBillingSuccess() {
        // The base class handles the success before the host is told, so the host reacts after
        // that handling.
        super.onBillingSuccess();
        callback.onBillingSuccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_license_reminder, container, false);
        Button action = (Button) v.findViewById(R.id.button_upgrade);
        TextView message = (TextView) v.findViewById(R.id.warnning_message);
        message.setText(LicenseController.getInstance(getActivity()).getExpiringLicenseWarningMessage());
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase flow that BillingFragment provides.
                startInApp();
            }
        });
        return v;
    }

    /**
     * Implemented by the host to act after a successful purchase.
     */
    public static interface Callback {
        void onBillingSuccess();
    }

}
