/*
 * Lets the user change the anti-theft password, checking entries against AntiTheftController. The
 * current password is checked when its field loses focus, which only marks an error, and again on
 * OK. On OK the new password must equal the re-entered one and pass validatePassword (4–8 ASCII
 * letters or digits). Only when everything passes is it saved through the controller and the host
 * notified. Any other failure clears the new-password fields.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;

import java.util.regex.Pattern;

public class AntiTheftResetPasswordFragment extends BaseFragment {

	/**
	 * Used with matches(), so the whole string must be letters or digits: "abc1" passes, while "ab
	 * c1" or "pässe" fail.
	 */
	private static final Pattern passwordPattern = Pattern.compile("[A-Za-z0-9]+");

	public interface Callback {
		void onOKButtonClick();

		void onCancelButtonClick();

	}

	private Button okButton, cancelButton;

	private EditText currentPasswordEdit, newPasswordEdit, reEnterPasswordEdit;

	private AntiTheftController controller;

	private String pendingPassword;

	private Callback callback;

	private void bindViews(View v) {
		currentPasswordEdit = (EditText) v.findViewById(R.id.reset_password_current);
		newPasswordEdit = (EditText) v.findViewById(R.id.reset_password_new);
		reEnterPasswordEdit = (EditText) v.findViewById(R.id.reset_password_re_enter);

		okButton = (Button) v.findViewById(R.id.btn_ok);
		cancelButton = (Button) v.findViewById(R.id.btn_cancel);
	}

	private void setListeners() {
		currentPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This check only sets an error hint and does not block OK, which checks the
				// password again.
				if (!hasFocus) {
					String currentPassword = currentPasswordEdit.getText().toString().trim();
					if (!controller.checkPassword(currentPassword)) {
						currentPasswordEdit.setError(getResources()
								.getString(R.string.enter_correct_password));
					}
				}
			}
		});

		newPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				//re set the reenter password entry.

				reEnterPasswordEdit.setText("");
				// Any edit to the new password discards the confirmation, so an earlier matching
				// re-entry cannot survive a later change.
				pendingPassword = "";
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness test uses the raw text, so a whitespace-only entry gets past here
				// and is rejected later by checkPassword on the trimmed value.
				if (TextUtils.isEmpty(currentPasswordEdit.getText())) {
					currentPasswordEdit.setError(getResources()
							.getString(R.string.enter_correct_password));
					return;
				}

				String reEnteredPassword = reEnterPasswordEdit.getText().toString().trim();
				String newPassword = newPasswordEdit.getText().toString().trim();
				// Both values are trimmed, so "abcd " and "abcd" count as equal.
				if (!reEnteredPassword.equals(newPassword)) {
					pendingPassword = "";
					reEnterPasswordEdit.setError(getString(R.string.password_mismatch));
					return;
				}

				pendingPassword = newPasswordEdit.getText().toString().trim();

				String currentPassword = currentPasswordEdit.getText().toString().trim();

				// The && short-circuits, so an invalid new password skips checkPassword. A wrong
				// current password clears the inputs without setting an error here.
				if (validatePassword(pendingPassword) && controller.checkPassword(currentPassword)) {
					controller.savePassword(pendingPassword);
					callback.onOKButtonClick();
				} else {
					clearInputs();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancelButtonClick();
			}
		});
	}

	private void clearInputs() {
		newPasswordEdit.setText("");
		reEnterPasswordEdit.setText("");
	}

	/**
	 * Rules run in order and only the first failure is shown: "abc" hits the minimum, "abcdefghi"
	 * (9 chars) hits the maximum, and "ab-c" fails the pattern.
	 */
	private boolean validatePassword(String pendingValue) {
		if (pendingValue.length() < 4) {
			newPasswordEdit.setError(getResources().getString(R.string.password_min_text));
			return false;
		}

		if (pendingValue.length() > 8) {
			newPasswordEdit.setError(getResources().getString(R.string.password_max_length));
			return false;
		}

		if (!passwordPattern.matcher(pendingValue).matches()) {
			newPasswordEdit.setError(getResources().getString(R.string.password_digits_numbers_text));
			return false;
		}

		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Callback)) {
			throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
					activity.getLocalClassName(), Callback.class.getName()));
		}

		callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_anti_theft_reset_password, null, false);

		// The controller is assigned before the listeners are attached, so every handler that uses
		// it finds it set.
		controller = AntiTheftController.getInstance(getActivity());
		bindViews(v);
		setListeners();

		return v;
	}

}
