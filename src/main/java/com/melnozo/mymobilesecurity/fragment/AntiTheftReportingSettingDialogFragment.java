/*
 * Shows a full-screen, untitled dialog with OK and Cancel buttons and forwards each press to the
 * host activity's Callback. It keeps no state besides the callback and button references.
 * onCreateDialog builds the window, and the view returned by onCreateView is set as the dialog's
 * content by DialogFragment. The buttons wired here therefore belong to the view that is actually
 * shown.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.melnozo.mymobilesecurity.R;

public class AntiTheftReportingSettingDialogFragment extends DialogFragment {

	public interface Callback {

		void onDialogWarningSimChangeOKClick();

		void onDialogWarningSimChangeCancelClick();

	}

	private Callback callback;

	private Button okButton, cancelButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement Callback, since both button listeners call it
		// unconditionally.
		if (!(activity instanceof Callback)) {
			throw new RuntimeException(activity.getString(R.string.call_back_must_implement,
					activity.getLocalClassName(), Callback.class.getName()));
		}

		callback = (Callback) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.AlertDemoFullscreenDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_anti_theft_reporting_setting);
		// Called after setContentView so the window is stretched to fill the screen in both
		// directions.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.fragment_anti_theft_reporting_setting, null, false);
		okButton = (Button) dialogView.findViewById(R.id.btn_ok);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onDialogWarningSimChangeOKClick();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onDialogWarningSimChangeCancelClick();
			}
		});

		return dialogView;
	}

}
