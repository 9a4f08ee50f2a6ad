/*
 * Queries the products on sale on a background thread, keyed by the package name, the device's
 * country and the serial number.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.inapp.SkuListResponse;

/**
 * Loads the products on sale for a serial number from the server (/GetSKUList); null when the
 * server cannot be reached.
 */
public class SkuListLoader extends AsyncTaskLoader<SkuListResponse> {
    public String serialNumber;

    public SkuListLoader(Context context, String serialNumber) {
        super(context);
        this.serialNumber = serialNumber;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public SkuListResponse loadInBackground() {
        Context context = getContext();
        return LicenseController.getInstance(context).mNetworkApi.getInAppProducts(context.getPackageName(),
                context.getResources().getConfiguration().locale.getCountry(), serialNumber);
    }
}
