/*
 * Runs license activation on the IntentService worker thread and reports the outcome by local
 * broadcast. onCreate and onStartCommand both put the service in the foreground with a blank
 * notification on the channel NotificationViewer creates, before onHandleIntent does its work.
 * onHandleIntent fills the controller's Order with the code from the intent, the device's
 * ANDROID_ID, the package name and the stored email, name and referral link, then sends it through
 * activate. The broadcast carries the activation status code, or 400 when no code was given.
 */
package com.melnozo.mymobilesecurity.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.intent.ActivationIntent;
import com.melnozo.mymobilesecurity.model.Activation;
import com.melnozo.mymobilesecurity.model.Order;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

import timber.log.Timber;

public class ActivationIntentService extends IntentService {

    /**
     * Action of the local broadcast sent at the end of every onHandleIntent; receivers filter on
     * it to get the response code.
     */
    public static final String BROADCAST_ACTION = ActivationIntentService.class.getName() + ".ACTION_ACTIVATION";

    public ActivationIntentService() {
        super(ActivationIntentService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Id stays in 1..10000 because the clock value is positive, e.g. 1700000012345 % 10000 + 1
        // = 2346; startForeground refuses 0. Two starts in the same 10000 ms window can get the
        // same id.
        int notifyID = (int) (System.currentTimeMillis() % 10000) + 1;
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        startForeground(notifyID, notification);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        LicensePreferencesHelper licensePreferencesHelper = LicensePreferencesHelper.getInstance(this);
        LicenseController licenseController = LicenseController.getInstance(this);
        AntiThiefPreferencesHelper atPrefs = AntiThiefPreferencesHelper.getInstance(this);

        String activationCode = ActivationIntent.getActivationOrderId(intent);
        String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        //prepare default error response
        int responseCode = 400;

        if (!TextUtils.isEmpty(activationCode)) {
            // The setters below overwrite fields of the order the controller returns; fields not
            // set here keep the values it came with.
            Order order = licenseController.getOrderData();
            order.setOrderId(activationCode);
            order.setDeviceId(deviceID);
            order.setVersion("3");
            order.setBundleId(getPackageName());
            order.setEmail(atPrefs.getEmail());
            order.setName(atPrefs.getName());
            // The referral link is copied only when non-empty, so an empty stored link leaves the
            // order's query string as the controller returned it.
            if (!TextUtils.isEmpty(licensePreferencesHelper.getReferralLink()))
                order.setGooglePlayQueryString(licensePreferencesHelper.getReferralLink());
            Timber.d("Order: " + order.toString());

            Timber.d("Activating with order code: " + order.getOrderId());

            Activation activation = licenseController.activate(order);
            responseCode = activation.getStatusCode();

            // Status codes 0 and 10 both count as success here, and only then is the license
            // status fetched and stored without scheduling; any other code is only passed on in
            // the broadcast.
            if (activation.getStatusCode() == 0 || activation.getStatusCode() == 10) {
                licenseController.updateLicenseStatusWithoutScheduling(licenseController.getLicenseStatus());
            }
        }
        //deliver results to receiver
        LocalBroadcastManager.getInstance(this).sendBroadcast(ActivationIntent.getBroadCastIntent(BROADCAST_ACTION, responseCode));
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        int notifyID = (int) (System.currentTimeMillis() % 10000) + 1;
        Notification notification = new NotificationCompat.Builder(this, NotificationViewer.createNotificationChannelAndGetId(this)).build();
        // Repeats the foreground call on every start, with a fresh id from the same clock formula
        // as onCreate, before IntentService queues the intent for onHandleIntent.
        startForeground(notifyID, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}
