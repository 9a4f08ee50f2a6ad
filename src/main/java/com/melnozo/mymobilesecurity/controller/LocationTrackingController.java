/*
 * Answers a remote locate-device push command. startFromPushNotification stores the push token and
 * starts tracking through the inherited run, and each result goes back through a
 * PushLocationResponseLoader. A location is sent only while premium features are allowed and
 * remote commands are enabled. Every other outcome, including a missing permission or no fix,
 * sends a not-completed response with empty fields. One shared instance keeps pushToken and
 * periodicTracking, which carry the push's state to the callbacks.
 */
package com.melnozo.mymobilesecurity.controller;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.telnolin.android.theftprotection.IkarusLocationTracking;
import com.melnozo.mymobilesecurity.loader.PushLocationResponseLoader;
import com.melnozo.mymobilesecurity.model.PushResponse;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.push.MyFcmListenerService;

import timber.log.Timber;

public class LocationTrackingController extends IkarusLocationTracking {
    public static LocationTrackingController instance;
    /**
     * Starts true, which makes onLocationInformationAvailable ignore fixes; only
     * startFromPushNotification sets it to false, and nothing here sets it back.
     */
    public boolean periodicTracking = true;
    public GeneralPreferencesHelper mGeneralPreferencesHelper;
    public String pushToken;
    public Context context2;
    public AntiThiefPreferencesHelper antiThiefPreferences;

    public LocationTrackingController(Context context) {
        super(context);
        this.context2 = context;

        Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mGeneralPreferencesHelper = GeneralPreferencesHelper.getInstance(context2);
        antiThiefPreferences = AntiThiefPreferencesHelper.getInstance(context2);
    }

    public static LocationTrackingController getInstance(Context context) {
        // Created once; the context argument of later calls is ignored.
        if (instance == null) {
            instance = new LocationTrackingController(context);
        }
        return instance;
    }

    public final void handleLocationInformation(Location location) {
        // Both conditions are checked again when the fix arrives, so a license or setting change
        // during tracking still leads to the empty response.
        if (LicenseController.getInstance(context2).allowPremiumFeatures()) {
            if (antiThiefPreferences.isRemoteCommandEnabled()) {
                new PushLocationResponseLoader(context2, pushToken,
                        PushResponse.PUSH_ACTION_COMPLETED,
                        MyFcmListenerService.ACTION_LOCATE_DEVICE, location.getLatitude() + "", location.getLongitude() + "",
                        location.getProvider(), location.getAccuracy() + "").startLoading();
            } else {
                sendEmptyLocationResponse();
            }
        } else {
            sendEmptyLocationResponse();
        }
    }

    public final void handleLocationFailure() {
        sendEmptyLocationResponse();
    }

    @Override
    public void onLocationCannotBeObtained() {
        Timber.d("onLocationCannotBeObtained");
        handleLocationFailure();
    }

    @Override
    public void onLocationInformationAvailable(Location location) {
        if (!periodicTracking) {
            handleLocationInformation(location);
        }
    }

    @Override
    public void onPermissionNotAvailable(String permission) {
        Timber.d("onPermissionNotAvailable: " + permission);
        handleLocationFailure();
    }

    public final void sendEmptyLocationResponse() {
        new PushLocationResponseLoader(context2, pushToken,
                PushResponse.PUSH_ACTION_NOT_COMPLETED,
                MyFcmListenerService.ACTION_LOCATE_DEVICE,
                null, null, null, null).startLoading();
    }

    public void startFromPushNotification(String pushToken) {
        periodicTracking = false;
        // The token must be stored before run, so the callbacks reply to this push.
        this.pushToken = pushToken;
        if (antiThiefPreferences.isRemoteCommandEnabled()) {
            run();
        } else {
            sendEmptyLocationResponse();
        }
    }

}
