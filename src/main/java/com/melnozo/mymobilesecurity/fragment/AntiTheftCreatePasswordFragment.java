/*
 * Lets the user choose the numeric password for the anti-theft lock mode by typing it twice. On
 * OK, the two trimmed entries must match, and the value must then be 4 to 8 characters long and
 * made only of digits. A valid value is saved through AntiTheftController and the activity is told
 * through Callback; otherwise an error is shown on the relevant field. Editing the first field
 * always empties the confirmation field, so any change must be retyped before it can pass.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;

import java.util.regex.Pattern;

/**
 * This fragment is for creating a password for the lock mode when the
 * application is in the anti-theft mode.
 *
 */
public class AntiTheftCreatePasswordFragment extends BaseFragment
{
    private AntiTheftCreatePasswordFragment.Callback callback;
    private AntiTheftController controller;

    private Button okButton;
    private Button cancelButton;
    private EditText newPasswordInput;
    private EditText repeatPasswordInput;
    /**
     * Holds the last matched entry. Reset to empty whenever the first field changes or the two
     * entries differ.
     */
    private String password;

    /**
     * Used with matches(), so the whole string must be digits: "1234" passes, "12a4" fails.
     * Static, so it is compiled once and shared by all instances.
     */
    private static Pattern digitsPattern = Pattern.compile("\\d+");

    /*
     * Fragment interface that provides communication to the activity.
     */
    public interface Callback
    {
        public void onOKButtonClick();

        public void onCancelButtonClick();
    }

    public AntiTheftCreatePasswordFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (!(activity instanceof AntiTheftCreatePasswordFragment.Callback))
        {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), AntiTheftCreatePasswordFragment.Callback.class.getName()));
        }

        callback = (AntiTheftCreatePasswordFragment.Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_anti_theft_create_password, null, false);

        // The OK handler uses this controller to store the password.
        controller = AntiTheftController.getInstance(getActivity());

        bindViews(view);
        setupListeners();

        return view;
    }

    /*
     * Clears the input fields.
     */
    private void clearFields()
    {
        // Emptying the first field also fires its TextWatcher, which clears the second field and
        // password again.
        newPasswordInput.setText("");
        repeatPasswordInput.setText("");
    }

    /*
     * Binds the views.
     */
    private void bindViews(View view)
    {
        newPasswordInput = (EditText) view.findViewById(R.id.new_anti_theft_password);
        repeatPasswordInput = (EditText) view.findViewById(R.id.repeat_password);

        okButton = (Button) view.findViewById(R.id.button_OK);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
    }

    /*
     * Sets the listeners for this fragment.
     */
    private void setupListeners()
    {
        newPasswordInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit to the first entry invalidates the confirmation, so the user must type
                // it again.
                repeatPasswordInput.setText("");
                password = "";
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String repeatPassword = repeatPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();

                // Both values are trimmed before comparing, so " 1234" and "1234 " match. Two
                // empty fields also match and then fail the minimum-length check.
                if (repeatPassword.equals(newPassword))
                {
                    // Reads the first field again, giving the same trimmed value as newPassword.
                    password = newPasswordInput.getText().toString().trim();

                    if (validatePassword(password))
                    {
                        // The password is saved before the activity is notified.
                        controller.savePassword(password);
                        callback.onOKButtonClick();
                    }
                    else
                    {
                        // An invalid value empties both fields.
                        clearFields();
                    }
                }
                else
                {
                    password = "";
                    // A mismatch keeps both entries and marks only the second field.
                    repeatPasswordInput.setError(getString(R.string.password_mismatch));
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only reports to the activity; nothing is saved or cleared here.
                callback.onCancelButtonClick();
            }
        });
    }

    /*
     * Validates the password.
     */
    private boolean validatePassword(String password)
    {
        // Checks run in order and stop at the first failure. "12" gets the minimum-length error,
        // "123456789" the maximum-length error, "12ab" the digits error, and "1234" returns true.
        if (password.length() < 4)
        {
            newPasswordInput.setError(getResources().getString(R.string.password_min_text));
            return false;
        }
        else if (password.length() > 8)
        {
            newPasswordInput.setError(getResources().getString(R.string.password_max_length));
            return false;
        }
        else if (!digitsPattern.matcher(password).matches())
        {
            newPasswordInput.setError(getResources().getString(R.string.password_digits_numbers_text));
            return false;
        }
        else
        {
            return true;
        }
    }
}
