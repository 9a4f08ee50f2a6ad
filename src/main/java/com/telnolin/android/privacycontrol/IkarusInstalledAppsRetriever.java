package com.telnolin.android.privacycontrol;

import android.content.Context;

import java.util.Set;

/**
 * @deprecated Please use class com.telnolin.android.utils.IkarusInstalledAppsRetriever.
 * 
 * Retrieves Android package names of apps installed on the device.
 * 
 *
 */
@Deprecated
public final class IkarusInstalledAppsRetriever {
    
    /**
     * Fetches Android package names of all non-system applications found on
     * the device.
     * 
     * @param context Application context.
     * @return Package names of installed applications found.
     * @deprecated Please use class com.telnolin.android.utils.IkarusInstalledAppsRetriever.
     */
    public static Set<String> retrieveInstalledNonSystemApps(Context context) {
        // Delegates unchanged to the class of the same name in the utils package; results and null
        // handling are whatever that class gives.
        return com.telnolin.android.utils.IkarusInstalledAppsRetriever.retrieveInstalledNonSystemApps(context);
    }
    
    
    /**
     * Fetches Android package names of all applications, system and
     * non-system alike, found on the device.
     * 
     * @param context Application context.
     * @return Package names of all installed applications found.
     * @deprecated Please use class com.telnolin.android.utils.IkarusInstalledAppsRetriever.
     */
    public static Set<String> retrieveInstalledApps(Context context) {
        // Same delegation as above, covering system and non-system apps.
        return com.telnolin.android.utils.IkarusInstalledAppsRetriever.retrieveInstalledApps(context);
    }
}
