/*
 * Turns the antivirus controller's infections into display rows on a background thread. A package
 * infection becomes the installed app's info, and a file infection becomes a bare entry holding
 * the file's absolute path.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.telnolin.android.malwaredetection.Infection;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the infected apps and files of the scan report, one entry per unignored infection in the
 * controller's order, so a row's position is the index of its infection. Loads again each time it
 * is started.
 */
public class ReportListLoader extends AsyncTaskLoader<List<AppInfo>> {

    public ReportListLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<AppInfo> loadInBackground() {
        Context context = getContext();
        List<AppInfo> infectedItems = new ArrayList<>();
        // Every infection adds exactly one row, in iteration order, which keeps row positions
        // aligned with infection indices.
        for (Infection infection : AntiVirusController.getInstance(context).getAllInfections()) {
            AppInfo item;
            // A non-null package name marks an app infection; any other infection is treated as a
            // file infection.
            if (infection.getAppPackageName() != null) {
                item = Helper.getAppInfo(context, infection.getAppPackageName());
                // An app removed since the scan keeps its row, named by its package.
                if (item == null) {
                    item = new AppInfo();
                    item.appPackage = infection.getAppPackageName();
                    item.appName = item.appPackage;
                }
            } else {
                item = new AppInfo();
                // File rows leave appPackage and appName unset; getFilePath must be non-null here,
                // or this line throws.
                item.filePath = infection.getFilePath().getAbsolutePath();
            }
            infectedItems.add(item);
        }
        return infectedItems;
    }
}
