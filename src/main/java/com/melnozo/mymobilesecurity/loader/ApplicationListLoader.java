/*
 * Builds the list behind an app-permission filter screen. On a background thread it takes the
 * controller's installed non-system packages and keeps those for which hasAccess holds for the
 * loader's filter type. The controller then attaches ratings to the kept packages, and the result
 * is sorted. hasAccess is static, so other screens can run the same permission test for one
 * package without a loader. Each start forces a fresh load.
 */
package com.melnozo.mymobilesecurity.loader;

import android.Manifest;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.PrivacyController;
import com.melnozo.mymobilesecurity.intent.PrivacyDetailControlIntent.AppFilterType;
import com.melnozo.mymobilesecurity.model.AppInfo;
import com.melnozo.mymobilesecurity.utils.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the installed non-system apps that have the access of one filter type, with their privacy
 * rating, lowest rating first.
 */
public class ApplicationListLoader extends AsyncTaskLoader<List<AppInfo>> {
    /**
     * Read on the background thread in loadInBackground; a null value makes the switch in
     * hasAccess throw a NullPointerException.
     */
    public AppFilterType filterType;

    public ApplicationListLoader(Context context, AppFilterType filterType) {
        super(context);
        this.filterType = filterType;
    }

    /**
     * An app has an access when it requests either permission of its pair, the same pairs the app
     * detail screen shows.
     */
    public static boolean hasAccess(Context context, String packageName, AppFilterType filterType) {
        switch (filterType) {
            case CONTACT:
                return Helper.hasPermission(context, Manifest.permission.READ_CONTACTS, packageName)
                        || Helper.hasPermission(context, Manifest.permission.WRITE_CONTACTS, packageName);
            case MESSAGE:
                return Helper.hasPermission(context, Manifest.permission.READ_SMS, packageName)
                        || Helper.hasPermission(context, Manifest.permission.SEND_SMS, packageName);
            case LOCATION:
                return Helper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, packageName)
                        || Helper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, packageName);
            case DEVICE_INFO:
                return Helper.hasPermission(context, Manifest.permission.READ_PHONE_STATE, packageName)
                        || Helper.hasPermission(context, Manifest.permission.MODIFY_PHONE_STATE, packageName);
            // A filter type outside these four matches no app, so loadInBackground passes an empty
            // package list on for rating.
            default:
                return false;
        }
    }

    @Override
    protected void onStartLoading() {
        // No result is kept between starts, so every start queries the packages again instead of
        // redelivering an earlier list.
        forceLoad();
    }

    @Override
    public List<AppInfo> loadInBackground() {
        Context context = getContext();
        PrivacyController privacyController = PrivacyController.getInstance();
        List<String> packages = new ArrayList<>();
        for (String packageName : privacyController.retreiveInstalledNonSystemApps()) {
            if (hasAccess(context, packageName, filterType)) {
                packages.add(packageName);
            }
        }
        List<AppInfo> apps = privacyController.getAppInfosWithRating(context, packages);
        // Sorts in place by AppInfo's natural ordering, which AppInfo must provide for this to
        // compile; it runs after rating so the ratings are set when items are compared.
        Collections.sort(apps);
        return apps;
    }
}
