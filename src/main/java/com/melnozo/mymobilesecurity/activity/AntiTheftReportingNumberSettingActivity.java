/*
 * Edits the reporting contact. The country code comes from the chooser screen, and the name and
 * number can be imported from a picked contact, whose number is parsed into a country code and a
 * national number. Cancel, OK and every menu item close the screen; nothing in this class stores
 * the fields.
 */
package com.melnozo.mymobilesecurity.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.i18n.phonenumbers.Phonenumber;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.fragment.AntiTheftReportingNumberSettingFragment;
import com.melnozo.mymobilesecurity.utils.Helper;

public class AntiTheftReportingNumberSettingActivity extends SettingsTopLevelActivity implements AntiTheftReportingNumberSettingFragment.Callback {

    /**
     * The two request codes are distinct, so onActivityResult can tell chooser results from
     * contact-picker results.
     */
    private static final int SELECT_COUNTRY_CODE = 102;
    private static final int PICK_CONTACT = 103;

    public EditText countryCodeEdit;
    public EditText reportingNameEdit;
    public EditText reportingNumberEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_theft_reporting_number_setting);

        countryCodeEdit = (EditText) findViewById(R.id.edt_country_code);
        reportingNameEdit = (EditText) findViewById(R.id.edt_reporting_name);
        reportingNumberEdit = (EditText) findViewById(R.id.edt_reporting_number);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCountryCodeEditTextClick() {
        Intent intent = new Intent(this, AntiTheftCountryCodeChooserActivity.class);

        startActivityForResult(intent, SELECT_COUNTRY_CODE);
    }

    @Override
    public void onImportContactButtonClick() {
        Intent phonePickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        // The phone content type limits the picker to phone-number rows, so the returned URI
        // points at one number row, which also carries its contact's display name.
        phonePickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(phonePickerIntent, PICK_CONTACT);
    }

    @Override
    public void onCancelClick() {
        finish();
    }

    @Override
    public void onOKButtonClick() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_COUNTRY_CODE) {
            // Get selected country code
            if (resultCode == RESULT_OK) {
                String countryCode = data.getStringExtra(AntiTheftCountryCodeChooserActivity.COUNTRY_PHONE_CODE);
                countryCodeEdit.setText(countryCode);
            }
        } else if (requestCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                Uri contactUri = data.getData();
                String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME};

                // Contact name and number
                Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                // Only the first row is read.
                cursor.moveToFirst();

                int numberColumn = cursor.getColumnIndex(Phone.NUMBER);
                int contactNameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);

                String phoneNumber = cursor.getString(numberColumn);
                String contactName = cursor.getString(contactNameColumn);

                // We have a valid contact name and number
                if (!contactName.isEmpty() && !phoneNumber.isEmpty()) {
                    reportingNameEdit.setText(contactName);
                    // Process phone number. If is valid number, extract country code
                    // - otherwise show a warning

                    // Check valid phone number format
                    Phonenumber.PhoneNumber phoneNumberObject = Helper.getPhoneNumber(this, phoneNumber);

                    if (phoneNumberObject != null) {
                        // Clears any error left on the field by an earlier invalid entry.
                        reportingNumberEdit.setError(null);
                        reportingNumberEdit.setText(String.valueOf(phoneNumberObject.getNationalNumber()));

                        countryCodeEdit.setText("+" + phoneNumberObject.getCountryCode());
                    } else {
                        // On this path the name field is already filled, but the number and
                        // country code stay unchanged and a toast asks for a valid number.
                        String message = this.getResources().getString(R.string.enter_valid_reporting_number);
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                }

                cursor.close();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item acts as Back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
