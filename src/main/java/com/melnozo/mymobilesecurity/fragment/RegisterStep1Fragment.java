/*
 * First registration step: collects a name, an email and a numeric password typed twice, validates
 * them in a fixed order and, on success, stores them and swaps in the second step. onCreateView
 * fetches the controller and preferences singletons, binds the views and attaches listeners, and
 * the Next button drives the whole check-save-navigate path. The password field is shared state:
 * every edit to it wipes the confirmation and the cached password, so a confirmation never
 * outlives the text it was typed for.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.RegisterActivity;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;

import java.util.regex.Pattern;

public class RegisterStep1Fragment extends BaseFragment {
    @BindView(R.id.new_anti_theft_password)
    public EditText mEditTextPassword;
    @BindView(R.id.repeat_password)
    public EditText mEditTextRepeatPassword;
    @BindView(R.id.name)
    public EditText mEditTextName;
    @BindView(R.id.email)
    public EditText mEditTextEmail;
    @BindView(R.id.button_next)
    public Button mButtonNext;
    public AntiTheftController antiTheftController;
    public AntiThiefPreferencesHelper preferencesHelper;
    public String password;
    /**
     * Used with matches(), so the whole password must be digits, not just contain some.
     */
    public static final Pattern DIGITS = Pattern.compile("\\d+");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_step_one, container, false);
        preferencesHelper = AntiThiefPreferencesHelper.getInstance(getActivity());
        antiTheftController = AntiTheftController.getInstance(getActivity());
        // Views must be bound before setupListeners runs, since it attaches listeners to the bound
        // fields.
        ButterKnife.bind(this, view);
        setupListeners();
        return view;
    }

    /**
     * Emptying the password field also fires its watcher, which empties the repeat field and
     * resets password.
     */
    public final void clearPasswordFields() {
        mEditTextPassword.setText("");
        mEditTextRepeatPassword.setText("");
    }

    public final void setupListeners() {

        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forces the user to retype the confirmation after any change to the password.
                mEditTextRepeatPassword.setText("");
                password = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, so each click flags one
                // field: name, then email, then whether the trimmed entries match, then the
                // password rules.
                if (TextUtils.isEmpty(mEditTextName.getText().toString())) {
                    mEditTextName.setError(getString(R.string.setup_device_enter_a_name));
                } else if (!isEmailValid(mEditTextEmail.getText().toString())) {
                    mEditTextEmail.setError(getString(R.string.setup_device_enter_valid_email));
                } else if (!mEditTextRepeatPassword.getText().toString().trim().equals(mEditTextPassword.getText().toString().trim())) {
                    password = "";
                    mEditTextRepeatPassword.setError(getString(R.string.password_mismatch));
                } else {
                    password = mEditTextPassword.getText().toString().trim();
                    // Only a matching, valid password is saved, both through the controller and
                    // into preferences with the name and email, before moving on; an invalid one
                    // clears both password fields so they are typed again.
                    if (isPasswordValid(password)) {
                        antiTheftController.savePassword(password);
                        preferencesHelper.saveName(mEditTextName.getText().toString());
                        preferencesHelper.saveEmail(mEditTextEmail.getText().toString());
                        preferencesHelper.savePassword(password);
                        replaceWithStep2Fragment();
                    } else {
                        clearPasswordFields();
                    }
                }
            }
        });
    }

    public final boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts 4 to 8 characters, all digits, and puts an error on the password field describing
     * the first rule broken: "123" fails the minimum, "123456789" the maximum, "12ab" the digits
     * rule, while "4821" passes.
     */
    public final boolean isPasswordValid(String password) {
        if (password.length() < 4) {
            mEditTextPassword.setError(getResources().getString(R.string.password_min_text));
            return false;
        } else if (password.length() > 8) {
            mEditTextPassword.setError(getResources().getString(R.string.password_max_length));
            return false;
        } else if (!DIGITS.matcher(password).matches()) {
            mEditTextPassword.setError(getResources().getString(R.string.password_digits_numbers_text));
            return false;
        }
        return true;
    }


    /**
     * The binding class routes taps on the privacy policy text here; the policy URL from string
     * resources opens in whatever app handles ACTION_VIEW.
     */
    @OnClick(R.id.text_privacy_policy)
    public void onClickPrivacyPolicy(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
        startActivity(browserIntent);
    }

    /**
     * Replaces the container's content with step two under RegisterActivity.STEP2_TAG and records
     * the transaction on the back stack, so Back returns to this step.
     */
    public final void replaceWithStep2Fragment() {
        RegisterStep2Fragment fragment2 = new RegisterStep2Fragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment2,
                RegisterActivity.STEP2_TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
