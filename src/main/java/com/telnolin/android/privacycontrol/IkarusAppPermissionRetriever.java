package com.telnolin.android.privacycontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/** 
 * This class is used to fetch data on which of the permissions related
 * to privacy threats known to the SDK an application has been granted.
 * 
 */
public final class IkarusAppPermissionRetriever {
    /**
     * Throws NameNotFoundException when appPackageName is not installed. The returned PackageInfo
     * is discarded, so flags 0 are enough because only the package's existence is checked.
     */
    public static void ensurePackageInstalled(Context context, String packageName) throws PackageManager.NameNotFoundException {
        context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0 /*no flags necessary*/);
    }
    
    /**
     * Returns which out of the permissions considered relevant for privacy
     * purposes (a subset of the total permissions a system can grant) are
     * actually granted to the application identified by
     * the {@code appPackageName} argument.
     * 
     * @param context Application context.
     * @param appPackageName The application package name.
     * @return Relevant permissions granted to app.
     * @throws NameNotFoundException if there is no package of the given name installed.
     */
    public static SortedSet<String> retrieveAppPermissions(Context context, String appPackageName) throws PackageManager.NameNotFoundException {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (appPackageName == null) {
            throw new NullPointerException("appPackageName cannot be null");
        }
        // Runs before any permission lookup, so an unknown package throws instead of yielding an
        // empty set.
        ensurePackageInstalled(context, appPackageName);
        
        // TreeSet keeps names in natural string order and collapses duplicates.
        SortedSet<String> ret = new TreeSet<String>();
        Set<String> allPerms = WeightsManager.getAllSystemPermissions(context);
        for (String perm : allPerms) {
            // build a set of all granted permissions related to privacy issues
            // for application appPackageName
            if (context.getApplicationContext().getPackageManager().checkPermission(perm,
                                                 appPackageName)==PackageManager.PERMISSION_GRANTED) {
                ret.add(perm);
            }
        }
        // Both spellings are removed from the result even when granted, because TreeSet removal is
        // case-sensitive.
        ret.remove("receive");
        ret.remove("RECEIVE");
        return ret;
    }
    
    /**
     * Returns a map with each of the permissions granted to the application
     * identified by {@code appPackageName} mapped to its respective weight,
     * the empty map if no permission is granted to that application.
     * 
     * @param context Application context.
     * @param appPackageName The application package name.
     * @return A map with keys being permissions and values being their respective weights.
     * @throws NameNotFoundException if there is no package of the given name installed.
     */
    public static Map<String, Double> retrievePermissionRatings(Context context, String appPackageName) throws PackageManager.NameNotFoundException {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (appPackageName == null) {
            throw new NullPointerException("appPackageName cannot be null");
        }
        ensurePackageInstalled(context, appPackageName);
        
        Map<String, Double> map = WeightsManager.getAllPermissions();
        Map<String, Double> ret = new HashMap<String, Double>();
        Set<String> grantedPermissions = retrieveAppPermissions(context, appPackageName);
        for (String permission : grantedPermissions) {
            // Only the last dot-separated segment is kept, e.g. "android.permission.CAMERA"
            // becomes "CAMERA"; that short name is the key into the weights map.
            String[] sp = permission.split("\\.");
            // String.split drops trailing empty strings, so the array is empty only when the name
            // consists solely of dots.
            if (sp.length == 0) {
                Log.w("Illegal permission name " + permission);
                continue;
            }
            String perm = sp[sp.length - 1];
            // A short name missing from the weights map is stored with a null value. Two
            // permissions with the same last segment share one key, and the later one wins.
            ret.put(perm, map.get(perm));
        }
        return ret;
    }
}
