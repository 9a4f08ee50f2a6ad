/*
 * Reports a push command's outcome: the token, the action and the reply code go to the network API
 * on a background thread, and its reply comes back as the load result.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.ServerResponsePushApi;

/**
 * Sends the result of a push command to the push API (/pushnotification/response). Started
 * with startLoading() outside any LoaderManager, so the request is made once per loader.
 */
public class PushResponseLoader extends AsyncTaskLoader<ServerResponsePushApi> {

    public String pushToken;
    public int action;
    public int replyCode;

    public PushResponseLoader(Context context, String pushToken, int action, int replyCode) {
        super(context);
        this.pushToken = pushToken;
        this.action = action;
        this.replyCode = replyCode;
    }

    @Override
    protected void onStartLoading() {
        // Because each start forces a load, calling startLoading twice on one instance would send
        // the response twice.
        forceLoad();
    }

    @Override
    public ServerResponsePushApi loadInBackground() {
        return LicenseController.getInstance(getContext()).mNetworkApi.sendPushResponse(pushToken, action, replyCode);
    }
}
