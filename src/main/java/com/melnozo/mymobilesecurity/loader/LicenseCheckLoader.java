/*
 * Builds a licence status request from the serial number plus the device's and app's identity,
 * then sends it through the controller's network API on a background thread. The server's reply is
 * returned unchanged.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;
import android.provider.Settings;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.BuildConfig;
import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.LicenseStatusRequest;
import com.melnozo.mymobilesecurity.model.LicenseStatusResponse;
import com.melnozo.mymobilesecurity.network.NetworkApi;

/**
 * Asks the licence server for the status of a serial number (/status). Starts loading as soon as
 * it is started, so it also works on its own outside a LoaderManager.
 */
public class LicenseCheckLoader extends AsyncTaskLoader<LicenseStatusResponse> {
    public String serialNumber;

    public LicenseCheckLoader(Context context, String serialNumber) {
        super(context);
        this.serialNumber = serialNumber;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public LicenseStatusResponse loadInBackground() {
        Context context = getContext();
        // The device's ANDROID_ID travels with the serial, tying the status query to this device;
        // it is read afresh on each load.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Besides the serial and the device id, the request carries the network API version, this
        // build's version name and the package name.
        LicenseStatusRequest request = new LicenseStatusRequest(serialNumber, androidId,
                NetworkApi.API_VERSION, BuildConfig.VERSION_NAME, context.getPackageName());
        return LicenseController.getInstance(context).mNetworkApi.getLicenseStatus(request);
    }
}
