/*
 * Connects RegisterStep1Fragment to its inflated layout. The constructor, reached through
 * ButterKnife.bind, writes the five views into the fragment's fields and routes taps on the
 * privacy policy text to onClickPrivacyPolicy. unbind reverses this once, nulling those fields and
 * detaching the click listener.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnozo.mymobilesecurity.R;

public class RegisterStep1Fragment_ViewBinding implements Unbinder {
    public RegisterStep1Fragment target;
    public View privacyPolicyView;

    @UiThread
    public RegisterStep1Fragment_ViewBinding(RegisterStep1Fragment target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the layout lacks the id or holds a
        // view of another type there.
        target.mEditTextPassword = Utils.findRequiredViewAsType(source, R.id.new_anti_theft_password, "field 'mEditTextPassword'", EditText.class);
        target.mEditTextRepeatPassword = Utils.findRequiredViewAsType(source, R.id.repeat_password, "field 'mEditTextRepeatPassword'", EditText.class);
        target.mEditTextName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mEditTextName'", EditText.class);
        target.mEditTextEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEditTextEmail'", EditText.class);
        target.mButtonNext = Utils.findRequiredViewAsType(source, R.id.button_next, "field 'mButtonNext'", Button.class);
        View view;
        view = Utils.findRequiredView(source, R.id.text_privacy_policy, "method 'onClickPrivacyPolicy'");
        // Kept so unbind can detach the listener later.
        privacyPolicyView = view;
        // The debouncing listener drops clicks that arrive in quick succession, so one tap opens
        // the browser once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickPrivacyPolicy(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterStep1Fragment target = this.target;
        // A second call throws instead of doing nothing; target is cleared first so any later call
        // is caught by this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditTextPassword = null;
        target.mEditTextRepeatPassword = null;
        target.mEditTextName = null;
        target.mEditTextEmail = null;
        target.mButtonNext = null;

        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
    }
}
