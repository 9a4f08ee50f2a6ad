/*
 * Carries one location reply for a push command to the network API on a background thread. All
 * values arrive through the constructor as strings or ints and are sent unchanged.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.ServerResponsePushApi;

/**
 * Sends a located position (or none, with the coordinates null) to the push API
 * (/pushnotification/location).
 */
public class PushLocationResponseLoader extends AsyncTaskLoader<ServerResponsePushApi> {

    public String pushToken;
    public int status;
    public int pushAction;
    /**
     * Coordinates, provider and accuracy are kept as strings, so formatting them is up to the
     * caller; null stands for no position found.
     */
    public String latitude;
    public String longitude;
    public String provider;
    public String accuracy;

    public PushLocationResponseLoader(Context context, String pushToken, int status, int pushAction, String latitude,
                                      String longitude, String provider, String accuracy) {
        super(context);
        this.pushToken = pushToken;
        this.status = status;
        this.pushAction = pushAction;
        this.latitude = latitude;
        this.longitude = longitude;
        this.provider = provider;
        this.accuracy = accuracy;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ServerResponsePushApi loadInBackground() {
        // The API takes pushAction before status, the reverse of the constructor's order; swapping
        // them here would send each int in the other's place.
        return LicenseController.getInstance(getContext()).mNetworkApi.sendLocation(pushToken, pushAction, status,
                latitude, longitude, provider, accuracy);
    }
}
