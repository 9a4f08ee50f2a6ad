/*
 * Forwards a purchase's original JSON and store signature, plus the payload, to the network API
 * for checking on a background thread, and returns the ServerResponse.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.ServerResponse;
import com.melnozo.mymobilesecurity.model.inapp.Purchase;

/**
 * Has the server verify the store's signature of a purchase (/VerifyTxSignature).
 */
public class VerifyTxLoader extends AsyncTaskLoader<ServerResponse> {
    public Purchase purchase;
    public String payload;

    public VerifyTxLoader(Context context, Purchase purchase, String payload) {
        super(context);
        this.purchase = purchase;
        this.payload = payload;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ServerResponse loadInBackground() {
        Context context = getContext();
        // Unlike ProcessTxLoader, this sends both the purchase data and its signature; the payload
        // is passed as a separate argument.
        return LicenseController.getInstance(context).mNetworkApi.verifyTxSignature(purchase.getOriginalJson(), purchase.getSignature(), payload);
    }
}
