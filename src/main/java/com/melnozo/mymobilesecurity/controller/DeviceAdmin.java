/*
 * Checks whether the app is a device administrator and, if not, shows a full-screen dialog asking
 * for that right straight from the constructor. OK hands the request to the library with
 * REQUEST_CODE, while Cancel or a dismiss without a button press reports onQuit. The owning
 * activity must set a listener before the user can answer, and must forward activity results to
 * onActivityResult, which rechecks admin status and reports onSuccess or onQuit.
 */
package com.melnozo.mymobilesecurity.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.melnozo.mymobilesecurity.R;

public class DeviceAdmin {
	public static final int REQUEST_CODE = 101;

	public Activity activity;
	public boolean adminEnabled;
	public OnDeviceAdminResult listener;
	public boolean dialogHandled = false;

	public DeviceAdmin(Activity activity) {
		this.activity = activity;
		adminEnabled = IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(activity);
		if (!adminEnabled) {
			Dialog dialog = new AlertDialog.
					Builder(activity, R.style.DeviceAdminAlertDialogStyle).setMessage(
					activity.getString(R.string.brand_name)
							+ activity.getString(R.string.device_admin_request_part1)
							+ activity.getString(R.string.brand_name)
							+ activity.getString(R.string.device_admin_request_part2)
			).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// A dismiss also fires after either button closes the dialog, so this flag
					// keeps a button press from being followed by a second onQuit.
					if (!dialogHandled) {
						listener.onQuit();
					}
				}
			}).setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogHandled = true;
							if (listener != null) {
								listener.onQuit();
							}
						}
					}).setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Set before the request so the dismiss that follows does not report
							// onQuit while the system admin screen is pending.
							dialogHandled = true;
							IkarusDeviceAdminstratorControl.setAppAsDeviceAdministrator(
									activity, REQUEST_CODE);
						}
					}).create();
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			dialog.show();
		}
	}

	public boolean isAdminEnabled() {
		// Rechecked on each call because admin status can change outside this object, so the
		// cached flag is refreshed rather than trusted.
		adminEnabled = IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(activity);
		return adminEnabled;
	}

	public void onActivityResult(int requestCode) {
		// Other request codes are ignored, so the activity can pass every result here.
		if (requestCode == REQUEST_CODE) {
			if (IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(activity)) {
				listener.onSuccess();
			} else {
				listener.onQuit();
			}
		}
	}

	public void setOnDeviceAdminResult(OnDeviceAdminResult listener) {
		this.listener = listener;
	}

	public interface OnDeviceAdminResult {
		void onSuccess();

		void onQuit();
	}
}
