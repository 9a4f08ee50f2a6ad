/*
 * Registers the user through LicenseController on the IntentService worker thread and, on success,
 * records that in the general preferences. onCreate and onStartCommand both put the service in the
 * foreground with a blank notification before the intent is handled. Nothing is broadcast; the
 * outcome is kept only as a preference flag and a log line.
 */
package com.melnozo.mymobilesecurity.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.RegisterUserResponse;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

import timber.log.Timber;

/**
 * Intent service for user registration.
 */
public class RegisterIntentService extends IntentService {

    public RegisterIntentService() {
        super(RegisterIntentService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int notifyID = (int) (System.currentTimeMillis() % 10000) + 1;
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        startForeground(notifyID, notification);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent skips registration; otherwise only the intent's presence matters, since
        // none of its extras are read.
        if (intent != null) {
            RegisterUserResponse registerUserResponse = LicenseController.getInstance(getApplicationContext()).registerUser();
            // Codes 0 and 20 both count as success; any other code leaves the registered flag
            // unchanged and logs the error message.
            if (registerUserResponse.getResponseCode() == 0 || registerUserResponse.getResponseCode() == 20) {
                GeneralPreferencesHelper.getInstance(getApplicationContext()).setUserSucessfullyRegistered();
                Timber.d("User registration complete, response code: " + registerUserResponse.getResponseCode());
            } else {
                Timber.d("Could not register user, response code: " + registerUserResponse.getResponseCode() + ",error message: " +
                        registerUserResponse.getErrorMessage());
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        int notifyID = (int) (System.currentTimeMillis() % 10000) + 1;
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        startForeground(notifyID, notification);
        // IntentService's own onStartCommand queues the intent for onHandleIntent and returns the
        // restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
