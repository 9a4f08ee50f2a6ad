/*
 * Second registration step: collects the reporting contact, validates and saves it, then leads the
 * user through device administration and accessibility setup to the dashboard. The OK button
 * checks the number, stores it with its country code and name, and hands control to DeviceAdmin.
 * Either outcome opens a non-cancelable accessibility dialog whose button opens the system
 * accessibility settings. Returning activities land in onActivityResult, which fills the country
 * code from the chooser, fills name and number from a picked contact, or, after accessibility
 * settings, starts the dashboard and finishes the activity.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.Phonenumber;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.AntiTheftCountryCodeChooserActivity;
import com.melnozo.mymobilesecurity.activity.RegisterActivity;
import com.melnozo.mymobilesecurity.analytics.AnalyticsUtils;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.DeviceAdmin;
import com.melnozo.mymobilesecurity.intent.DashboardIntent;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Helper;

public class RegisterStep2Fragment extends Fragment {

    @BindView(R.id.txv_hi)
    public TextView mTextViewHi;
    @BindView(R.id.btn_ok)
    public Button mButtonOk;
    @BindView(R.id.btn_import_contact)
    public Button mButtonImportContact;
    @BindView(R.id.edt_reporting_number)
    public EditText mEditTextReportingNumber;
    @BindView(R.id.edt_country_code)
    public EditText mEditTextCountryCode;
    @BindView(R.id.edt_reporting_name)
    public EditText mEditTextReportingName;
    public AntiThiefPreferencesHelper preferencesHelper;
    public DeviceAdmin deviceAdmin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_step_two, container, false);
        preferencesHelper = AntiThiefPreferencesHelper.getInstance(getActivity());
        ButterKnife.bind(this, view);
        // Prefills the country code from Helper and greets the user by the name saved in step one.
        mEditTextCountryCode.setText(Helper.getCountryPhoneCode(getActivity()));
        mTextViewHi.setText(String.format(getString(R.string.setup_reporting_number_hi), preferencesHelper.getName()));
        setupListeners();
        return view;
    }

    public final void setupListeners() {
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reportingNumber = mEditTextReportingNumber.getText().toString().trim();
                String reportingCountryCode = mEditTextCountryCode.getText().toString().trim();
                // A quick pre-check before parsing: a number shorter than 7 characters or an empty
                // country code is rejected at once.
                if (reportingNumber.length() < 7 || reportingCountryCode.length() <= 0) {
                    mEditTextReportingNumber.setError(getResources().getString(R.string.enter_valid_reporting_number));
                } else {
                    // Country code and number are joined before validation, so "+44" and
                    // "2079460000" are checked as "+442079460000"; the same joined string is what
                    // gets saved.
                    final Phonenumber.PhoneNumber validPhoneNumber = Helper.getValidPhoneNumber(reportingCountryCode + reportingNumber);
                    if (validPhoneNumber != null) {
                        preferencesHelper.saveReportingNumber(reportingCountryCode + reportingNumber);
                        // The stored country code comes from the parsed number, not the field
                        // text, with a plus sign prefixed, for example "+44".
                        preferencesHelper.saveRportingCountryCode("+" + validPhoneNumber.getCountryCode());
                        preferencesHelper.saveReportingName(mEditTextReportingName.getText().toString());
                        onOkButtonClick();
                    } else {
                        mEditTextReportingNumber.setError(getResources().getString(R.string.enter_valid_reporting_number));
                    }
                }
            }
        });
        mEditTextCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCountryCodeEditTextClick();
            }
        });
        mButtonImportContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImportContactButtonClick();
            }
        });
    }

    /**
     * The chosen code comes back through onActivityResult under REQUEST_COUNTRY_CODE.
     */
    public void onCountryCodeEditTextClick() {
        Intent intent = new Intent(getActivity(), AntiTheftCountryCodeChooserActivity.class);
        startActivityForResult(intent, RegisterActivity.REQUEST_COUNTRY_CODE);
    }

    /**
     * Keeps the DeviceAdmin in a field so onActivityResult can forward request codes to it. The
     * listener treats quitting and success alike, so the accessibility dialog follows whatever
     * DeviceAdmin reports.
     */
    public void onOkButtonClick() {
        deviceAdmin = AntiTheftController.getInstance(getActivity()).getDeviceAdministrator(getActivity());
        AnalyticsUtils.trackEvent(getActivity(), "af_complete_registration");
        deviceAdmin.setOnDeviceAdminResult(new DeviceAdmin.OnDeviceAdminResult() {
            @Override
            public void onQuit() {
                launchAccessibilityDialog();
            }

            @Override
            public void onSuccess() {
                launchAccessibilityDialog();
            }
        });
    }
    public void launchAccessibilityDialog() {
        // Explains the accessibility service, then opens its settings
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DeviceAdminAlertDialogStyle);

        builder
                .setMessage(getString(R.string.brand_name) + " " + getString(R.string.accessibility_service_description, getString(R.string.brand_name)))
                .setTitle("Accessibility");

        // The dialog's one button; request code 1 is what onActivityResult matches to move on to
        // the dashboard when the user returns from settings.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(i, 1);
            }
        });

        AlertDialog dialog = builder.create();
        // Back and outside taps are disabled, which leaves OK as the way out of the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The message view is looked up before show(), so the null check covers a dialog whose
        // content is not built yet; when it is found, it is made scrollable for a long
        // description.
        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setScroller(new Scroller(getContext()));
            textView.setVerticalScrollBarEnabled(true);
            textView.setMovementMethod(new ScrollingMovementMethod());
        }

        dialog.show();
    }
    public void onImportContactButtonClick() {
        // Restricts the picker to phone-number entries, so the returned URI points at a row that
        // holds a number.
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, RegisterActivity.REQUEST_PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the OK step has set deviceAdmin, every result goes to it first, before this
        // fragment's own handling.
        if (deviceAdmin != null)
            deviceAdmin.onActivityResult(requestCode);
        if (requestCode == RegisterActivity.REQUEST_COUNTRY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mEditTextCountryCode.setText(data.getStringExtra("result"));
            }
        } else if (requestCode == RegisterActivity.REQUEST_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
                Cursor cursor = getActivity().getContentResolver().query(contactData, projection, null, null, null);
                // Only the first row of the picked contact is read.
                if (cursor != null && cursor.moveToFirst()) {
                    int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String number = cursor.getString(numberColumnIndex);
                    String name = cursor.getString(nameColumnIndex);
                    // A contact missing a name or a number leaves the fields unchanged and shows
                    // no message.
                    if (!name.isEmpty() && !number.isEmpty()) {
                        mEditTextReportingName.setText(name);
                        // The parsed number is split across the two fields: a country code of 44
                        // with national number 2079460000 gives "2079460000" and "+44", and the
                        // earlier error on the number field is cleared. If parsing fails, a toast
                        // asks for a valid number and only the name has changed.
                        Phonenumber.PhoneNumber phoneNumber = Helper.getPhoneNumber(getActivity(), number);
                        if (phoneNumber != null) {
                            mEditTextReportingNumber.setError(null);
                            mEditTextReportingNumber.setText(String.valueOf(phoneNumber.getNationalNumber()));
                            mEditTextCountryCode.setText("+" + phoneNumber.getCountryCode());
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.enter_valid_reporting_number), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Closed whether or not a row was read.
                if (cursor != null) cursor.close();
            }

        } else if (requestCode == 1) {
            // Request code 1 is the return from accessibility settings; whatever the user did
            // there, the dashboard opens and the registration activity finishes.
            startActivity(new DashboardIntent(getContext()));
            getActivity().finish();
        }
    }
}
