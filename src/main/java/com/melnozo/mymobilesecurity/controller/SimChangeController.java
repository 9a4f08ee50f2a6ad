/*
 * Connects the SIM change detector library to anti-theft reporting. initialize must run first: it
 * initializes the detector, registers this object as its listener and applies the stored on/off
 * preference. When the detector reports a change, onSimChanged logs it, calls reportSimChange and
 * records an analytics event. reportSimChange sends the license serial number, stored name and
 * reporting number through AntiTheftController, but only when detection is enabled, a reporting
 * number is set and a license exists.
 */
package com.melnozo.mymobilesecurity.controller;

import android.content.Context;

import com.telnolin.android.theftprotection.IkarusSimChangeDetector;
import com.telnolin.android.theftprotection.IkarusSimChangeDetectorNotInitializedException;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.utils.Analytics;

import timber.log.Timber;

public class SimChangeController implements IkarusSimChangeDetector.Listener {

	public static SimChangeController instance;
	public Context context;
	public AntiThiefPreferencesHelper preferencesHelper;

	/**
	 * The preferences helper receives the context as passed in, while the field keeps the
	 * application context.
	 */
	public SimChangeController(Context context) {
		this.context = context.getApplicationContext();
		this.preferencesHelper = AntiThiefPreferencesHelper.getInstance(context);
	}

	public static SimChangeController getInstance(Context ctx) {

		if (instance == null) {
			instance = new SimChangeController(ctx);
		}
		return instance;
	}

	/**
	 * Enable or disable sim detection.
	 * 
	 * @param on
	 *            true if enabled.
	 */
	public void enableSimChangeDetect(boolean on) {

		// The preference is written only after the detector accepts the change, so a failure here
		// leaves the stored setting as it was.
		try {
			IkarusSimChangeDetector.enable(on);
			preferencesHelper.enableSimChangeDetect(on);
		} catch (IkarusSimChangeDetectorNotInitializedException e) {
			Timber.e("IkarusSimChangeDetectorNotInitializedException: " + e);
		} catch (Exception e) {
			Timber.e("Exception: " + e);
		}
	}

	/**
	 * Detector initialization sits outside the try, so any exception it throws reaches the caller,
	 * and listener registration is then skipped.
	 */
	public void initialize() {
		IkarusSimChangeDetector.initialize(this.context);

		try {
			IkarusSimChangeDetector.registerListener(this);
			IkarusSimChangeDetector.enable(preferencesHelper.isSimChangeDetectEnabled());
		} catch (IkarusSimChangeDetectorNotInitializedException e) {
			Timber.e("IkarusSimChangeDetectorNotInitializedException: " + e);
		} catch (Exception e) {
			Timber.e("Exception: " + e);
		}

	}

	/**
	 * Missing permissions reported by the detector are ignored.
	 */
	@Override
	public void onPermissionNotAvailable(String permission) {
	};

	@Override
	public void onSimChanged(String from, String to) {
		LogController.log("SimCard have changed from id=" + from + " to id=" + to);
		reportSimChange();
		Analytics.getInstance().logEvent("AntiTheft", "Sim_Change",
				"");
	};

	public void reportSimChange() {
		String reportingNumber = preferencesHelper.getReportingNumber();
		LogController.log("Reporting number=" + reportingNumber);
		// Only a null number stops reporting; an empty string passes this check.
		if (preferencesHelper.isSimChangeDetectEnabled() && reportingNumber != null) {
			String name = preferencesHelper.getName();
			LogController.log("Attempt to reporting Sim Change to this number " + reportingNumber);
			License license = LicenseController.getInstance(context).getLicense();
			// Without a license nothing is sent, and no log entry records that.
			if (license != null) {
				AntiTheftController.getInstance(context).reportSIMChange(license.getSerialNumber(), name, reportingNumber);
			}
		}
	}

}
