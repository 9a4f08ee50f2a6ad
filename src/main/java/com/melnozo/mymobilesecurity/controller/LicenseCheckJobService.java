/*
 * Runs a license-status check as a scheduled job when auto-start is on. The status is fetched off
 * the main thread, then applied through LicenseController and the notification is refreshed on the
 * main thread. The static task field lets only one check start, since later jobs see it non-null
 * and start none.
 */
package com.melnozo.mymobilesecurity.controller;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.melnozo.mymobilesecurity.model.LicenseStatusResponse;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;

@RequiresApi(api = 21)
public class LicenseCheckJobService extends JobService {
	//1 thread controlling these tasks
	public static AsyncTask<Void, Void, LicenseStatusResponse> licenseCheckTask;

	@Override
	public boolean onStartJob(JobParameters jobParameters) {
		final GeneralPreferencesHelper generalPreferencesHelper =
				GeneralPreferencesHelper.getInstance(getBaseContext());
		if (generalPreferencesHelper.isAutoStart()
				&& licenseCheckTask == null) {
			licenseCheckTask = new AsyncTask<Void, Void, LicenseStatusResponse>() {
				public LicenseController licenseController =
						LicenseController.getInstance(getBaseContext());

				@Override
				public LicenseStatusResponse doInBackground(Void... params) {
					LicenseStatusResponse licenseStatusResponse =
							licenseController.getLicenseStatus();
					Log.i("MMS", "Is there expiration date? " + !TextUtils.isEmpty(
							licenseStatusResponse.getExpirationDate()));
					Log.i("MMS", "Is it expired? " + (licenseStatusResponse.getStatusCode() == 1));
					return licenseStatusResponse;
				}

				@Override
				public void onPostExecute(LicenseStatusResponse licenseStatusResponse) {
					licenseController.updateLicenseStatus(licenseStatusResponse);
					NotificationController.getInstance(getBaseContext())
							.refreshNotificationStatus();
					Log.i("MMS", "ok LicenseStatusCheckService");
				}
			}.execute();
		}
		// Returning true tells JobScheduler the job may keep running after this method returns.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// Returning true asks JobScheduler to reschedule the job when it is stopped early.
		return true;
	}
}
