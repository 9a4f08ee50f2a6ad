/*
 * Foreground IntentService that uploads the app's Firebase push token to the license server and
 * subscribes the device to the topics in topics. onHandleIntent runs on the worker thread:
 * refreshPushToken registers the stored token if there is one, otherwise asks Firebase for one
 * asynchronously and stores and registers it when the callback fires. The sent-to-server flag in
 * GeneralPreferencesHelper records the outcome. A local REGISTRATION_COMPLETE broadcast ends each
 * run, which with the asynchronous token fetch can come before the token is registered.
 */
package com.melnozo.mymobilesecurity.push;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

import java.io.IOException;

import timber.log.Timber;

public class RegistrationIntentService extends IntentService {

    /**
     * Action for use when notifying the activity or other apps that the registration is complete.
     **/
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * Key to use when passing in extra for the token intent.
     **/
    public static final String EXTRA_TOKEN = "extra.token";

    /**
     * Each topic named here is subscribed on every run of the service.
     */
    public static final String[] topics = {"global"};


    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is started with startForegroundService, so it must call startForeground; the
        // id is current millis mod 10000 plus one, never the refused 0, e.g. 1700000012345 gives 2346.
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        startForeground((int) (System.currentTimeMillis() % 10000) + 1, notification);

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        // startForeground is also called here with a fresh id, so the service enters the
        // foreground as soon as it is created; the id again lies in 1..10000.
        super.onCreate();
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        startForeground((int) (System.currentTimeMillis() % 10000) + 1, notification);
    }


    @Override
    public void onHandleIntent(Intent intent) {
        Timber.d( "GCM RegistrationIntentService onHandleIntent");

        // Any exception from either step, including the IOException declared by subscribeToTopics,
        // marks the token as not sent.
        try {
            refreshPushToken();

            subscribeToTopics();
        } catch (Exception e) {
            Timber.d(e, "FCM Failed to complete token refresh");
            GeneralPreferencesHelper.getInstance(getApplicationContext()).setIsFcmTokenSentToServer(false);
        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


    /**
     * Uploads only when the license is ready for push and the token is non-null, and the boolean
     * from registerPushClient sets the sent flag; if either check fails the flag is left
     * unchanged.
     */
    public final void registerPushToken(String pushToken) {
        LicenseController licenseController = LicenseController.getInstance(getApplicationContext());
        if (licenseController.isLicenseReadyForPush()) {
            if (pushToken != null) {
                boolean result = licenseController.registerPushClient(pushToken);
                if (result) {
                    Timber.d("FCM Push registered on server.");
                    GeneralPreferencesHelper.getInstance(getApplicationContext()).setIsFcmTokenSentToServer(true);
                } else {
                    GeneralPreferencesHelper.getInstance(getApplicationContext()).setIsFcmTokenSentToServer(false);
                }
            }
        }
    }


    /**
     * A stored token, such as one saved by onNewToken, is registered directly on this thread; with
     * none, the Instance ID lookup runs asynchronously and its success listener stores and
     * registers the new token later.
     */
    public final void refreshPushToken() {
        String token = GeneralPreferencesHelper.getInstance(this).getPushToken();
        if (token != null) {
            this.registerPushToken(token);

        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // Get new Instance ID token
                            String token = instanceIdResult.getToken();
                            GeneralPreferencesHelper.getInstance(RegistrationIntentService.this).setPushToken(token);
                            registerPushToken(token);
                        }
                    });
        }
    }


    /**
     * subscribeToTopic returns a Task that is not awaited, so the loop only starts each
     * subscription.
     */
    public final void subscribeToTopics() throws IOException {
        for (String topic : topics) {

            Timber.d("FCM Subscribing to topic: /topics/" + topic);
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

}
