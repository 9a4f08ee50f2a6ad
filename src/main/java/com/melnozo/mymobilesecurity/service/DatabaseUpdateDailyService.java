/*
 * Starts an antivirus database update in the background on each start, but only when premium
 * features are allowed, the EULA is accepted, no delay alarm is running and no scan is in
 * progress. The service goes foreground with a blank notification in onCreate and again in
 * onStartCommand. The controller and preferences singletons are fetched on each start and kept in
 * the public fields. The update runs on an AsyncTask while the service calls stopSelf right away.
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
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

/**
 * used to update the antivirus database once a day
 */
public class DatabaseUpdateDailyService extends Service {

    /**
     * Assigned on each onStartCommand and read later by the AsyncTask when it runs.
     */
    public AntiVirusDatabaseController antiVirusDatabaseController;
    public AntivirusPreferencesHelper antivirusPreferencesHelper;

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

        antiVirusDatabaseController = AntiVirusDatabaseController.getInstance(getBaseContext());
        AntiVirusController antiVirusController = AntiVirusController.getInstance(getBaseContext());
        antivirusPreferencesHelper = AntivirusPreferencesHelper.getInstance(getBaseContext());

        // Premium user update
        if (LicenseController.getInstance(this).allowPremiumFeatures() &&
                !antivirusPreferencesHelper.isDelayAlarmStarted() &&
                LicensePreferencesHelper.getInstance(getBaseContext()).isEULAAccepted() &&
                !antiVirusController.isScanning()) {

            // The update runs off the main thread, and the service does not wait for it to finish.
            new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    antiVirusDatabaseController.updateDatabaseInBackground();
                    return null;
                }
            }.execute();
        }

        // Called right after the task is launched, not after it finishes, so the update carries on
        // on the AsyncTask thread.
        stopSelf();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
