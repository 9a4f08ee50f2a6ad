/*
 * Runs one prepare-transaction call on a background thread, passing the package name, product,
 * serial, price and currency from the constructor straight to the network API.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.inapp.PrepareTxResponse;

/**
 * Opens a transaction on the server for the chosen product (/prepareTx); its payload goes to the
 * store with the purchase.
 */
public class PrepareTxLoader extends AsyncTaskLoader<PrepareTxResponse> {
    public String sku;
    public String serialNumber;
    /**
     * Price in millionths of the currency unit, so 0.99 becomes 990000; as an int it tops out near
     * 2147 units.
     */
    public int priceInMicros;
    /**
     * Currency of the micro price, which means nothing without it.
     */
    public String currency;

    public PrepareTxLoader(Context context, String sku, String serialNumber, int priceInMicros, String currency) {
        super(context);
        this.sku = sku;
        this.serialNumber = serialNumber;
        this.priceInMicros = priceInMicros;
        this.currency = currency;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public PrepareTxResponse loadInBackground() {
        Context context = getContext();
        // In the order of MMSService.prepareTx's fields
        return LicenseController.getInstance(context).mNetworkApi.prepareTx(context.getPackageName(), sku, serialNumber, priceInMicros, currency);
    }
}
