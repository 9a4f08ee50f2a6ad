/*
 * Shows the confirmation screen after the license agreement is accepted. Its subtitle is filled
 * with the brand name, the action bar is hidden, and the OK tap is passed to the host activity
 * through Callback.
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
import com.melnozo.mymobilesecurity.activity.BaseActionBarActivity;

public class LicenseAgreementAcceptedFragment extends BaseFragment {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_agreement_accepted, null, false);
        Button ok = (Button) v.findViewById(R.id.button_OK_agreement_accepted);

        TextView agreementAcceptedSubtitle = (TextView) v.findViewById(R.id.agreementAcceptedSubtitle);
        agreementAcceptedSubtitle.setText(getString(R.string.agreement_accepted_subtitle, getString(R.string.brand_name)));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOKButtonClick();
            }
        });

        ((BaseActionBarActivity)getActivity()).getSupportActionBar().hide();
        return v;
    }

    /**
     * Implemented by the host activity to react to the OK button.
     */
    public static interface Callback {
        void onOKButtonClick();
    }
}
