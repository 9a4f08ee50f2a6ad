/*
 * Logs a failed-update message with the current time on each start. Then, when premium features
 * are allowed, the EULA is accepted and no scan is running, it starts an antivirus database update
 * on an AsyncTask. Unlike the daily update it ignores the delay-alarm flag. The service goes
 * foreground with a blank notification in onCreate and again in each onStartCommand, then calls
 * stopSelf without waiting for the task.
 */
package com.melnozo.mymobilesecurity.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

/**
 * used to update the antivirus database
 */
public class DatabaseUpdateDelayService extends Service {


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

        // The returned instances are discarded here; the background task calls getInstance again
        // when it runs.
        AntiVirusDatabaseController.getInstance(getBaseContext());
        AntiVirusController antiVirusController = AntiVirusController.getInstance(getBaseContext());
        AntivirusPreferencesHelper.getInstance(getBaseContext());

        // Written on every start, before any of the checks, with the time as epoch milliseconds.
        LogController.log("Fail to attempt to update database at " + System.currentTimeMillis());


        // Premium user update
        if (LicenseController.getInstance(this).allowPremiumFeatures() &&
                LicensePreferencesHelper.getInstance(getBaseContext()).isEULAAccepted() &&
                !antiVirusController.isScanning()) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // getBaseContext is read when the task runs, from the service instance that
                    // created the task.
                    AntiVirusDatabaseController.getInstance(getBaseContext()).updateDatabaseInBackground();
                    return null;
                }
            }.execute();
        }

        stopSelf();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
