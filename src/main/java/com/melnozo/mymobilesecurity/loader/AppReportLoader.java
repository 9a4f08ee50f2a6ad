/*
 * Sends one AppReport through LicenseController's network API on a background thread and delivers
 * the response to the loader's callbacks.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.model.AppReport;
import com.melnozo.mymobilesecurity.model.AppReportResponse;

/**
 * Sends an app report to the server (/reportapp). Network failures come back as status codes of
 * the response, never as exceptions.
 */
public class AppReportLoader extends AsyncTaskLoader<AppReportResponse> {
    public AppReport appReport;

    public AppReportLoader(Context context, AppReport appReport) {
        super(context);
        this.appReport = appReport;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start of the loader runs a new load and sends the report
        // again.
        forceLoad();
    }

    @Override
    public AppReportResponse loadInBackground() {
        return LicenseController.getInstance(getContext()).mNetworkApi.reportApp(appReport);
    }
}
