/*
 * Lets the user edit the anti-theft reporting contact. onCreateView first fills the name, country
 * code and number fields from the preferences helper, then wires the buttons. The OK handler joins
 * the country code and the number and checks the result with Helper.getValidPhoneNumber. Only when
 * that returns a non-null number does it save the number, country code and name and notify the
 * host. Cancel, contact import and country-code taps go straight to the host activity, which must
 * implement Callback or onAttach throws.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.Phonenumber;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;

public class AntiTheftReportingNumberSettingFragment extends BaseFragment {

	public interface Callback {

		public void onCancelClick();

		public void onOKButtonClick();

		public void onImportContactButtonClick();

		public void onCountryCodeEditTextClick();
	}

	private Button okButton, cancelButton, importContactButton;

	private EditText reportingNumberEdit, reportingNameEdit;

	private TextView countryCodeEdit;

	private AntiThiefPreferencesHelper preferencesHelper;

	private Callback callback;

	private void initViews(View v) {
		preferencesHelper = AntiThiefPreferencesHelper.getInstance(getActivity());

		reportingNameEdit = (EditText) v.findViewById(R.id.edt_reporting_name);
		reportingNumberEdit = (EditText) v.findViewById(R.id.edt_reporting_number);
		countryCodeEdit = (EditText) v.findViewById(R.id.edt_country_code);
		okButton = (Button) v.findViewById(R.id.btn_ok);
		cancelButton = (Button) v.findViewById(R.id.btn_cancel);
		importContactButton = (Button) v.findViewById(R.id.btn_import_contact);

		reportingNumberEdit.clearFocus();

		String reportingNumber = preferencesHelper.getReportingNumber();
		String countryCode = preferencesHelper.getReportingCountryCode();
		String name = preferencesHelper.getReportingName();

		countryCodeEdit.setText(countryCode);
		// The stored number includes the country code, so the code is removed to show only the
		// local part; for example, stored "+441234567890" with code "+44" shows "1234567890".
		reportingNumberEdit.setText(reportingNumber.replace(countryCode, ""));
		reportingNameEdit.setText(name);
	}

	private void setClickListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String reportingNumber = reportingNumberEdit.getText().toString().trim();
				String countryCode = countryCodeEdit.getText().toString().trim();

				// Cheap check before any parsing: a number shorter than 7 characters (such as
				// "12345") or a blank country code fails at once with the same error as an
				// unparseable number.
				if (reportingNumber.length() < 7 || countryCode.length() <= 0) {
					reportingNumberEdit.setError(getResources()
									.getString(R.string.enter_valid_reporting_number)
					);
				} else {
					// The code is joined exactly as shown in the field, for example "+44" +
					// "7700900123", and this joined string is what gets saved as the reporting
					// number.
					reportingNumber = countryCode + reportingNumber;

					Phonenumber.PhoneNumber validNumber = Helper.getValidPhoneNumber(reportingNumber);
					if (validNumber != null) {
						preferencesHelper.saveReportingNumber(reportingNumber);
						// The saved country code comes from the parsed number rather than the
						// field text, so a parsed code of 44 is stored as "+44".
						preferencesHelper.saveRportingCountryCode("+" + validNumber.getCountryCode());
						preferencesHelper.saveReportingName(reportingNameEdit.getText().toString());

						// The host is notified only after all three values have been saved.
						callback.onOKButtonClick();
					} else {
						reportingNumberEdit.setError(getResources()
								.getString(R.string.enter_valid_reporting_number)
						);
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancelClick();
			}
		});

		countryCodeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCountryCodeEditTextClick();
			}
		});

		importContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onImportContactButtonClick();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// Every click listener dereferences callback, so the host activity must pass this check
		// before any view is clicked.
		super.onAttach(activity);
		if (!(activity instanceof Callback)) {
			throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
					activity.getLocalClassName(), Callback.class.getName()));
		}
		callback = ((Callback) activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is not used as parent, so the layout is inflated without parent layout
		// params.
		View v = inflater.inflate(R.layout.fragment_anti_theft_reporting_number_setting, null, false);

		initViews(v);
		setClickListeners();

		return v;
	}
}
