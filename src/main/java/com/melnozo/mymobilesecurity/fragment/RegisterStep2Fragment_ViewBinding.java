/*
 * Connects RegisterStep2Fragment to its inflated layout. The constructor, reached through
 * ButterKnife.bind, writes six views into the fragment's fields, and unbind nulls them again. No
 * listeners are attached here, because the fragment sets its own in setupListeners.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnozo.mymobilesecurity.R;

public class RegisterStep2Fragment_ViewBinding implements Unbinder {
    public RegisterStep2Fragment target;

    @UiThread
    public RegisterStep2Fragment_ViewBinding(RegisterStep2Fragment target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing from the layout or
        // holds a view of another type.
        target.mButtonOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mButtonOk'", Button.class);
        target.mButtonImportContact = Utils.findRequiredViewAsType(source, R.id.btn_import_contact, "field 'mButtonImportContact'", Button.class);
        target.mEditTextReportingNumber = Utils.findRequiredViewAsType(source, R.id.edt_reporting_number, "field 'mEditTextReportingNumber'", EditText.class);
        target.mEditTextCountryCode = Utils.findRequiredViewAsType(source, R.id.edt_country_code, "field 'mEditTextCountryCode'", EditText.class);
        target.mEditTextReportingName = Utils.findRequiredViewAsType(source, R.id.edt_reporting_name, "field 'mEditTextReportingName'", EditText.class);
        target.mTextViewHi = Utils.findRequiredViewAsType(source, R.id.txv_hi, "field 'mTextViewHi'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterStep2Fragment target = this.target;
        // Unbinding twice throws; clearing target first is what lets a repeated call be caught.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the fields are cleared, since this binding registered no listeners to detach.
        target.mButtonOk = null;
        target.mButtonImportContact = null;
        target.mEditTextReportingNumber = null;
        target.mEditTextCountryCode = null;
        target.mEditTextReportingName = null;
        target.mTextViewHi = null;
    }
}
