/*
 * Turns Firebase Cloud Messaging data messages into remote commands: the numeric "Action" field
 * picks a branch that shows a notification, starts location tracking, locks, sounds an alarm,
 * wipes, rechecks the license or resets the password. Most branches then send an outcome code for
 * the message's "Token" back through reportPushResponse, which starts a PushResponseLoader; the
 * locate branch hands the token to the location controller instead, and the status check reports
 * nothing. Anti-theft branches are gated by the remote-command preference, read once per message.
 * A new registration token is stored, marked unsent and uploaded by RegistrationIntentService.
 */
package com.melnozo.mymobilesecurity.push;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.LocationTrackingController;
import com.melnozo.mymobilesecurity.controller.NotificationController;
import com.melnozo.mymobilesecurity.loader.LicenseCheckLoader;
import com.melnozo.mymobilesecurity.loader.PushResponseLoader;
import com.melnozo.mymobilesecurity.model.LicenseStatusResponse;
import com.melnozo.mymobilesecurity.model.PushResponse;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;

import java.util.Map;

import timber.log.Timber;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Values of the "Action" data field; the switch compares the parsed field against them, and
     * the same number is sent back as the action in each response.
     */
    public final static int ACTION_VISIBLE_MESSAGE = 0;
    public final static int ACTION_LOCATE_DEVICE = 1;
    public final static int ACTION_LOCK_DEVICE = 2;
    public final static int ACTION_ALARM = 3;
    public final static int ACTION_WIPE_DEVICE = 4;
    public final static int ACTION_FORCE_STATUS_CHECK = 5;
    public final static int ACTION_RESET_PASSWORD = 6;


    /**
     * Called when message is received.
     *
     * @param message RemoteMessage object.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> bundle = message.getData();
        // Only the keys are logged, the values may hold the password and the push token
        Timber.d("Bundle keyset: " + bundle.keySet());
        Timber.d("onMessageReceived from: " + message.getFrom());

        AntiThiefPreferencesHelper preferencesHelper = AntiThiefPreferencesHelper.getInstance(this);
        // Read once per message; every anti-theft branch below checks this same value.
        boolean allowAntiTheft = preferencesHelper.isRemoteCommandEnabled();

        LocationTrackingController locationController = LocationTrackingController.getInstance(getBaseContext());
        AntiTheftController antiTheftController = AntiTheftController.getInstance(getBaseContext());
        // Initialized before the switch so the lock, alarm, wipe and reset branches can use the
        // controller directly.
        antiTheftController.initialize();

        LicenseController licenseController = LicenseController.getInstance(getBaseContext());
        Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Any of these is null when the sender left the key out; text, link and password are
        // checked for emptiness where used, while the token is passed on unchecked.
        String title = bundle.get("Title");
        String message_string = bundle.get("Text");
        String url = bundle.get("Link");
        String password = bundle.get("Password");
        String token = bundle.get("Token");
        String actionString = bundle.get("Action");

        Timber.d("actionString: " + actionString);
        // -1 matches no case, so a non-numeric "Action" ends in the default branch with no
        // response sent; Integer.parseInt(null) also throws NumberFormatException, so a missing
        // key lands there too.
        int action = -1;
        try {
            action = Integer.parseInt(actionString);

        } catch (NumberFormatException exception) {
            Timber.e("Integer parsing exception: " + exception.getMessage());
        }

        int result;

        switch (action) {
            case ACTION_VISIBLE_MESSAGE:
                Timber.d("Received push ACTION_VISIBLE_MESSAGE with code: " + action);

                // The "__SERIAL__" placeholder in text and link is replaced by the license serial,
                // e.g. "Renew __SERIAL__" with serial "AB12" becomes "Renew AB12"; with a null
                // serial the placeholder stays.
                String serialNumber = licenseController.getLicense().getSerialNumber();
                if (!TextUtils.isEmpty(message_string) && message_string.contains("__SERIAL__") && serialNumber != null) {
                    message_string = message_string.replace("__SERIAL__", serialNumber);
                }

                if (!TextUtils.isEmpty(url) && url.contains("__SERIAL__") && serialNumber != null) {
                    url = url.replace("__SERIAL__", serialNumber);
                }

                NotificationController notificationController = NotificationController.getInstance(getBaseContext());
                notificationController.displayMarketingNotification(title, message_string, url);

                result = PushResponse.PUSH_ACTION_COMPLETED;
                reportPushResponse(token, action, result);
                break;

            case ACTION_LOCATE_DEVICE:
                Timber.d("Received push ACTION_LOCATE_DEVICE with code: " + action);
                locationController.startFromPushNotification(token);
                break;

            case ACTION_LOCK_DEVICE:
                Timber.d("Received push action ACTION_LOCK_DEVICE with code: " + action);
                // Below Android 8.0 (API 26) the lock runs only if remote commands are allowed;
                // from 8.0 on the branch always answers not supported.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    result = PushResponse.PUSH_ACTION_NOT_COMPLETED;
                    if (allowAntiTheft) {
                        antiTheftController.lockDevice(token);
                        result = PushResponse.PUSH_ACTION_ACTIVATED;
                    }

                    reportPushResponse(token, action, result);
                } else {
                    result = PushResponse.PUSH_ACTION_NOT_SUPPORTED;
                    reportPushResponse(token, action, result);
                }
                break;

            case ACTION_ALARM:
                Timber.d("Received push action ACTION_ALARM with code: " + action);
                result = PushResponse.PUSH_ACTION_NOT_COMPLETED;
                if (allowAntiTheft) {
                    // Same gating as the lock branch, but with no Android version check.
                    antiTheftController.startAlarmAndLock(token);
                    result = PushResponse.PUSH_ACTION_ACTIVATED;
                }

                reportPushResponse(token, action, result);
                break;

            case ACTION_WIPE_DEVICE:
                Timber.d("Received push action ACTION_WIPE_DEVICE with code: " + action);
                LicenseController licenseController1 = LicenseController.getInstance(this);
                if (licenseController1.allowPremiumFeatures() && allowAntiTheft) {
                    // Wipe needs premium features and the remote-command setting; ACTIVATED is
                    // reported before wipePhoneData is called, and a "FAILED" return sends a
                    // second, NOT_COMPLETED report, so one command can get two responses.
                    result = PushResponse.PUSH_ACTION_ACTIVATED;

                    reportPushResponse(token, action, result);
                    String response = antiTheftController.wipePhoneData();
                    if (response.equals("FAILED")) {
                        result = PushResponse.PUSH_ACTION_NOT_COMPLETED;
                        reportPushResponse(token, action, result);
                    }

                } else {
                    result = PushResponse.PUSH_ACTION_NOT_COMPLETED;
                    reportPushResponse(token, action, result);
                }
                break;

            case ACTION_FORCE_STATUS_CHECK:
                Timber.d("Received push action ACTION_FORCE_STATUS_CHECK with code: " + action);
                // Loads the license status for the stored serial in the background; the listener
                // is registered before startLoading so it is in place when the load finishes, and
                // its result updates the license without scheduling another check.
                Loader<LicenseStatusResponse> loader = new LicenseCheckLoader(getBaseContext(), licenseController.getLicense().getSerialNumber());
                loader.registerListener(20002, new Loader.OnLoadCompleteListener<LicenseStatusResponse>() {
                    @Override
                    public void onLoadComplete(Loader<LicenseStatusResponse> loader, LicenseStatusResponse licenseStatusResponse) {
                        licenseController.updateLicenseStatusWithoutScheduling(licenseStatusResponse);
                    }
                });
                loader.startLoading();
                break;

            case ACTION_RESET_PASSWORD:
                Timber.d("Received push action ACTION_RESET_PASSWORD with code: " + action);
                // An empty or missing password sends no response at all; otherwise the outcome
                // depends only on the remote-command setting.
                if (!TextUtils.isEmpty(password)) {
                    if (allowAntiTheft) {
                        antiTheftController.resetPassword(password);
                        result = PushResponse.PUSH_ACTION_COMPLETED;
                    } else {
                        result = PushResponse.PUSH_ACTION_NOT_COMPLETED;
                    }
                    reportPushResponse(token, action, result);
                }
                break;

            default:
                Timber.d("Received push with unknown action: " + action);
                break;
        }
    }


    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Timber.d("onTokenRefresh");
        // The token is stored and flagged as not yet sent, so RegistrationIntentService, started
        // as a foreground service, reads it back from preferences and uploads it.
        GeneralPreferencesHelper.getInstance(this).setPushToken(refreshedToken);
        GeneralPreferencesHelper.getInstance(this).setIsFcmTokenSentToServer(false);
        ContextCompat.startForegroundService(this, new Intent(this, RegistrationIntentService.class));
    }


    /**
     * Sends one outcome code for the given action and push token by starting a new
     * PushResponseLoader; no listener is registered, so the caller does not learn whether the
     * report arrived.
     */
    public final void reportPushResponse(String pushToken, int action, int replyCode) {
        PushResponseLoader loader = new PushResponseLoader(getBaseContext(), pushToken, action, replyCode);
        loader.startLoading();
    }

}
