/*
 * Sends a single SIM change notice on a background thread. The serial number, name and reporting
 * number from the constructor go to the network API, and its push API reply is returned.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.ServerResponsePushApi;

/**
 * Reports a SIM change to the push API (/sim/simchange) with the licence serial number, the
 * owner's name and the reporting number.
 */
public class SimChangeReportLoader extends AsyncTaskLoader<ServerResponsePushApi> {

    public String serialNumber;
    public String name;
    /**
     * Sent as given; nothing here checks its format.
     */
    public String reportingNumber;

    public SimChangeReportLoader(Context context, String serialNumber, String name, String reportingNumber) {
        super(context);
        this.serialNumber = serialNumber;
        this.name = name;
        this.reportingNumber = reportingNumber;
    }

    @Override
    protected void onStartLoading() {
        // Each start forces a new request, so every start sends the notice again.
        forceLoad();
    }

    @Override
    public ServerResponsePushApi loadInBackground() {
        return LicenseController.getInstance(getContext()).mNetworkApi.sendSimChangeMessagePushResponse(serialNumber,
                name, reportingNumber);
    }
}
