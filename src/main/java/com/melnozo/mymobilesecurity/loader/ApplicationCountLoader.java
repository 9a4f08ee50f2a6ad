/*
 * Counts, on a background thread, how many installed non-system apps pass
 * ApplicationListLoader.hasAccess for each of four filter types. Totals build up in locals and are
 * copied to the fields only once the loop ends. The getters are therefore meaningful only after
 * the load has finished.
 */
package com.melnozo.mymobilesecurity.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.melnozo.mymobilesecurity.controller.PrivacyController;
import com.melnozo.mymobilesecurity.intent.PrivacyDetailControlIntent.AppFilterType;

import java.util.Set;

/**
 * Counts the installed non-system apps with access to contacts, device information, location and
 * messages. The result is the number of apps checked; the counts are read from the getters.
 */
public class ApplicationCountLoader extends AsyncTaskLoader<Integer> {
    /**
     * Zero until the first load completes; each load overwrites them.
     */
    public int accessContactAppCount;
    public int accessDeviceInfoAppCount;
    public int accessLocationAppCount;
    public int accessMessageAppCount;

    public ApplicationCountLoader(Context context) {
        super(context);
    }

    public int getAccessContactAppCount() {
        return accessContactAppCount;
    }

    public int getAccessDeviceInfoAppCount() {
        return accessDeviceInfoAppCount;
    }

    public int getAccessLocationAppCount() {
        return accessLocationAppCount;
    }

    public int getAccessMessageAppCount() {
        return accessMessageAppCount;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Integer loadInBackground() {
        Context context = getContext();
        int contacts = 0, deviceInfo = 0, location = 0, messages = 0;
        // The loop runs over this set once; an empty set leaves every count at 0 and returns 0.
        Set<String> packages = PrivacyController.getInstance().retreiveInstalledNonSystemApps();
        for (String packageName : packages) {
            // Each app is tested for all four types, so one app can add to several counts. With
            // three apps of which one reaches contacts and location, contacts and location are 1,
            // the others 0, and the result is 3.
            if (ApplicationListLoader.hasAccess(context, packageName, AppFilterType.CONTACT)) contacts++;
            if (ApplicationListLoader.hasAccess(context, packageName, AppFilterType.DEVICE_INFO)) deviceInfo++;
            if (ApplicationListLoader.hasAccess(context, packageName, AppFilterType.LOCATION)) location++;
            if (ApplicationListLoader.hasAccess(context, packageName, AppFilterType.MESSAGE)) messages++;
        }
        accessContactAppCount = contacts;
        accessDeviceInfoAppCount = deviceInfo;
        accessLocationAppCount = location;
        accessMessageAppCount = messages;
        return packages.size();
    }
}
