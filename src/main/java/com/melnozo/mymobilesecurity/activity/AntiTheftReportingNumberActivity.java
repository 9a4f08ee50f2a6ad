/*
 * Collects the reporting number. The fragment's country-code field opens a chooser for a result,
 * and the chosen code is written into the country code text. OK moves on to the anti-theft options
 * screen and closes this one.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftReportingNumberFragment;

public class AntiTheftReportingNumberActivity extends BaseSideMenuActivity implements
        AntiTheftReportingNumberFragment.Callback {

    /**
     * The request code that marks chooser results in onActivityResult.
     */
    private static final int SELECT_COUNTRY_CODE = 1;

    public TextView countryCodeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_anti_theft_reporting_number);

        countryCodeText = (TextView) findViewById(R.id.edt_country_code);

    }

    @Override
    public void onCountryCodeEditTextClick() {
        Intent intent = new Intent(this, AntiTheftCountryCodeChooserActivity.class);

        startActivityForResult(intent, SELECT_COUNTRY_CODE);
    }

    @Override
    public void onOKButtonClick() {
        startActivity(new Intent(this, AntiTheftOptionsActivity.class));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_COUNTRY_CODE) {
            // Get selected country code
            if (resultCode == RESULT_OK) {
                String countryCode = data.getStringExtra(AntiTheftCountryCodeChooserActivity.COUNTRY_PHONE_CODE);
                countryCodeText.setText(countryCode);
            }
        }
    }
}
