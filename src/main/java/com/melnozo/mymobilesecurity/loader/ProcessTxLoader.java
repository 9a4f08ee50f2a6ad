/*
 * Posts a completed purchase on a background thread: the purchase's original JSON, the serial
 * number and the payload go to the network API, whose ServerResponse is returned as is.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.ServerResponse;
import com.melnozo.mymobilesecurity.model.inapp.Purchase;

/**
 * Sends a purchase to the server to be applied to the licence of a serial number (/ProcessTx).
 */
public class ProcessTxLoader extends AsyncTaskLoader<ServerResponse> {
    public Purchase purchase;
    public String serialNumber;
    public String payload;

    public ProcessTxLoader(Context context, Purchase purchase, String serialNumber, String payload) {
        super(context);
        this.purchase = purchase;
        this.serialNumber = serialNumber;
        this.payload = payload;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ServerResponse loadInBackground() {
        Context context = getContext();
        // Only the purchase's original JSON is sent, not its signature; purchase must be non-null
        // or this line throws a NullPointerException.
        return LicenseController.getInstance(context).mNetworkApi.processTx(purchase.getOriginalJson(), serialNumber, payload);
    }
}
