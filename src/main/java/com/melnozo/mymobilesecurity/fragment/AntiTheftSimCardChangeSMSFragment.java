/*
 * Lets the user set the real name shown in the SIM-change SMS and previews the message text. It
 * fills in the stored name, or a placeholder when the name is empty. On OK an unchanged name moves
 * on directly. A changed name must match namePattern before it is saved, confirmed with a toast
 * and passed on. An invalid name stays on screen with an error. onCreateView must set
 * preferencesHelper before bindViews reads from it.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;

import java.util.regex.Pattern;

public class AntiTheftSimCardChangeSMSFragment extends BaseFragment {
	/**
	 * Matches 1 to 50 characters that are not digits: "Anna" passes, while "R2D2", an empty string
	 * or 51 characters fail.
	 */
	private static final Pattern namePattern = Pattern.compile("\\D{1,50}");

	public interface Callback {
		public void onOKButtonClick();
	}

	private AntiThiefPreferencesHelper preferencesHelper;

	private Button okButton;

	private TextView smsTextView;

	private EditText nameEdit;

	private String savedName;

	private Callback callback;

	private void bindViews(View v) {
		okButton = (Button) v.findViewById(R.id.btn_ok);
		nameEdit = (EditText) v.findViewById(R.id.edt_real_name);
		smsTextView = (TextView) v.findViewById(R.id.sms_text);

		savedName = preferencesHelper.getName();
		nameEdit.setText(savedName);
		// The preview uses the saved name, not the field, so it does not change as the user types.
		smsTextView.setText(getString(R.string.reporting_number_text,
				TextUtils.isEmpty(savedName) ?
						getString(R.string.sim_change_place_holder) : savedName)
		);
	}

	private void setListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = nameEdit.getText().toString().trim();
				// savedName is the value loaded in bindViews and is not updated after saving. A
				// trimmed entry equal to it skips validation and saving.
				if (savedName.equals(name)) {
					callback.onOKButtonClick();
				} else if (validateName(name)) {
					saveName(name);
					Toast.makeText(getActivity(),
							getResources().getString(R.string.name_update_success),
							Toast.LENGTH_SHORT).show();
					callback.onOKButtonClick();
				}
			}
		});
	}

	private boolean validateName(String pendingValue) {
		if (namePattern.matcher(pendingValue).matches()) {
			return true;
		}

		nameEdit.setError(getResources().getString(R.string.enter_valid_name));

		return false;
	}

	private void saveName(String name) {
		AntiThiefPreferencesHelper.getInstance(getActivity()).saveName(name);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The OK listener calls callback, so the host activity must implement Callback before the
		// view can be used.
		if (!(activity instanceof Callback)) {
			throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
					activity.getLocalClassName(), Callback.class.getName()));
		}

		callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_anti_theft_sim_card_change_sms_setting, null, false);

		preferencesHelper = AntiThiefPreferencesHelper.getInstance(getActivity());

		bindViews(v);
		setListeners();

		return v;
	}
}
