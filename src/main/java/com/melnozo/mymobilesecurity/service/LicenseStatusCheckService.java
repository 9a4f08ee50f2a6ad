/*
 * Fetches the license status in the background, stores it, refreshes the status notification and
 * then stops the service. Each start puts the service in the foreground with a blank notification.
 * The check begins only when auto-start is enabled and this service instance has not created a
 * task yet. doInBackground calls getLicenseStatus and logs two flags. onPostExecute, on the main
 * thread, passes the response to updateLicenseStatus, calls refreshNotificationStatus and then
 * stopSelf.
 */
package com.melnozo.mymobilesecurity.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.model.LicenseStatusResponse;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

/**
 * Service to check license status.
 */
public class LicenseStatusCheckService extends Service {

    /**
     * Set once per service instance and never reset to null, so later starts of the same instance
     * skip the check; a new instance starts with null.
     */
    public AsyncTask<Void, Void, LicenseStatusResponse> licenseStatusTask;

    @Override
    public void onCreate() {
        super.onCreate();
        int notifyID = (int) (System.currentTimeMillis() % 10000) + 1;
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        startForeground(notifyID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int notifyID = (int) (System.currentTimeMillis() % 10000) + 1;
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        startForeground(notifyID, notification);

        // When auto-start is off, no task runs and stopSelf is not called from this path, so the
        // service stays started in the foreground.
        if (GeneralPreferencesHelper.getInstance(this.getBaseContext()).isAutoStart() && licenseStatusTask == null) {
            licenseStatusTask = new AsyncTask<Void, Void, LicenseStatusResponse>() {
                public LicenseController licenseController;

                {
                    // The instance initializer runs on the main thread when the task is created,
                    // so the controller is ready before doInBackground starts.
                    licenseController = LicenseController.getInstance(getBaseContext());
                }

                @Override
                public LicenseStatusResponse doInBackground(Void... params) {
                    LicenseStatusResponse licenseStatusResponse = licenseController.getLicenseStatus();
                    Log.i("MMS", "Is there expiration date? " + !TextUtils.isEmpty(licenseStatusResponse.getExpirationDate()));
                    // These logs treat status code 1 as expired.
                    Log.i("MMS", "Is it expired? " + (licenseStatusResponse.getStatusCode() == 1));
                    return licenseStatusResponse;
                }

                @Override
                public void onPostExecute(LicenseStatusResponse licenseStatusResponse) {
                    licenseController.updateLicenseStatus(licenseStatusResponse);
                    NotificationController.getInstance(getBaseContext()).refreshNotificationStatus();
                    Log.i("MMS", "ok LicenseStatusCheckService");
                    // The service stops only after the result is stored and the notification
                    // refreshed, so it stays alive for the whole check.
                    stopSelf();
                }
            }.execute();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
