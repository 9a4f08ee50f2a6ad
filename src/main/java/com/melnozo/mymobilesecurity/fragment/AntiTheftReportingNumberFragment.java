/*
 * Collects the phone number that anti-theft reports are sent to and saves it with
 * AntiThiefPreferencesHelper. The country-code field is filled in advance from
 * Helper.getCountryPhoneCode, and tapping it asks the host to let the user choose another code. On
 * OK both fields are trimmed and checked. A valid pair is saved and the host is then told through
 * onOKButtonClick, while an invalid pair marks the number field with an error.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;

public class AntiTheftReportingNumberFragment extends BaseFragment
{
    private Callback callback;
    private Button okButton;
    private EditText numberInput;
    private AntiThiefPreferencesHelper preferencesHelper;
    private TextView countryCodeText;
    private Context context;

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
        View root = inflater.inflate(R.layout.fragment_anti_theft_reporting_number, null, false);
        // Must be set before initViews, which gets the preferences helper from this context.
        context = getActivity();
        initViews(root);
        setListeners();
        return root;
    }

    private void initViews(View root)
    {
        this.preferencesHelper = AntiThiefPreferencesHelper.getInstance(context);
        this.okButton = (Button) root.findViewById(R.id.btn_ok);
        this.numberInput = (EditText) root.findViewById(R.id.edt_reporting_number);
        this.countryCodeText = (TextView) root.findViewById(R.id.edt_country_code);
        this.countryCodeText.setText(Helper.getCountryPhoneCode(getActivity()));

    }

    private void setListeners()
    {
        this.okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String number = numberInput.getText().toString().trim();
                String countryCode = countryCodeText.getText().toString().trim();
                // Require at least 7 digits and a country code
                if (number.length() >= 7 && countryCode.length() > 0)
                {

                    // Worked example: code "49" and number "1234567" pass, since the number has 7
                    // characters, and are stored joined as "491234567". The length counts every
                    // character left after trimming, not only digits.
                    preferencesHelper.saveReportingNumber(countryCode + number);
                    // The code is also stored on its own, after the full number. The host is told
                    // only once both save calls have returned.
                    preferencesHelper.saveRportingCountryCode(countryCode);

                    callback.onOKButtonClick();
                }
                else {
                    // Nothing is saved on failure, and the error appears on the number field even
                    // when only the country code is empty.
                    numberInput.setError(getResources().getString(R.string.enter_valid_reporting_number));
                }
            }
        });

        this.countryCodeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.onCountryCodeEditTextClick();
            }
        });
    }

    public interface Callback
    {
        void onOKButtonClick();

        void onCountryCodeEditTextClick();
    }
}
