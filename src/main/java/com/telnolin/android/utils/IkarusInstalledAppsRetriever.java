/*
 * Static helpers that read installed applications from the package manager. Two return sets of
 * package names: one for all applications, the other only for those whose data directory lies
 * under "/data/". The third returns the launcher activities of every app except the calling one.
 * Each method throws NullPointerException for a null context, and the two set methods skip null
 * entries with a warning through the SDK's internal Log.
 */
package com.telnolin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IkarusInstalledAppsRetriever {
    public static Set<String> retrieveInstalledApps(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // A set, so each package name appears at most once in the result.
        Set<String> installedApps = new HashSet<>();

        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : packages) {
            if (applicationInfo != null) {
                String packageName = applicationInfo.packageName;
                if (packageName == null) {
                    Log.w("null packageName");
                } else {
                    installedApps.add(packageName);
                }
            } else {
                Log.w("null ApplicationInfo");
            }
        }
        return installedApps;
    }

    public static Set<String> retrieveInstalledNonSystemApps(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        Set<String> installedApps = new HashSet<>();

        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : packages) {
            if (applicationInfo != null) {
                String dataDir = applicationInfo.dataDir;
                if (dataDir != null) {
                    // Only a data directory beginning with "/data/" keeps the app. Other paths are
                    // dropped with a warning, and a null directory is skipped without one.
                    if (dataDir.startsWith("/data/")) {
                        String packageName = applicationInfo.packageName;
                        if (packageName == null) {
                            Log.w("null packageName");
                        } else {
                            installedApps.add(packageName);
                        }
                    } else {
                        Log.w("null dataDir");
                    }
                }
            } else {
                Log.w("null ApplicationInfo");
            }
        }
        return installedApps;
    }


    public static List<ResolveInfo> retrieveInstalledAppsInfo(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        // ACTION_MAIN together with CATEGORY_LAUNCHER matches the activities shown in the
        // launcher, so apps without one are left out. An app with two launcher activities gives
        // two entries.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> listInstalledApp = context.getPackageManager().queryIntentActivities(intent, 0);
        List<ResolveInfo> listInstalledAppExceptCurrent = new ArrayList<>();
        for (ResolveInfo info : listInstalledApp) {
            // Entries from this app's own package are removed, such as its own launcher activity.
            if (!info.activityInfo.packageName.equals(context.getApplicationInfo().packageName)) {
                listInstalledAppExceptCurrent.add(info);
            }
        }
        return listInstalledAppExceptCurrent;
    }
}
