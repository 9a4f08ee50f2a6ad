/*
 * Keeps the privacy database as static state. initialize creates the store, seeds it from the
 * asset when nothing is stored yet, and then calls load. load copies the weights, thresholds and
 * timestamp into fields and precomputes the sum of the weights. updateDatabase saves new values
 * and reloads, so after either call the fields mirror the store. load and updateDatabase need
 * store, which only initialize sets. getAllSystemPermissions is separate: it asks PackageManager
 * for every permission the system defines.
 */
package com.telnolin.android.internal.privacycontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.PermissionWeightStore;

/**
 * The privacy database in memory: permission weights, their sum and the rating thresholds, loaded
 * from PermissionWeightStore at initialize and after each update. A store that holds nothing yet
 * is first filled with the default set shipped in the assets.
 */
public final class WeightsManager {

    public static final String DEFAULT_WEIGHTS_ASSET = "privacy/weights.json";

    public static PermissionWeightStore store;
    public static Map<String, Double> permissions = new HashMap<String, Double>();
    public static double sum = 0.0;
    public static double thresholdSafe = 0.0;
    public static double thresholdDangerous = 0.0;
    public static long lastUpdateTimestamp = 0;

    public static synchronized void initialize(Context context) {
        store = new PermissionWeightStore(context);
        // A timestamp of 0 means no weights were ever stored.
        if (store.getTimestamp() == 0) {
            try {
                String json = readAsset(context, DEFAULT_WEIGHTS_ASSET);
                // All four values are parsed from the same asset text before the save runs. If any
                // parse throws, the save never happens, the store stays unchanged and the error is
                // only logged.
                store.saveWeightsAndThresholds(JSONConverter.convertJSONtoWeightedPermission(json),
                        JSONConverter.extractThreshLow(json), JSONConverter.extractThreshHigh(json),
                        JSONConverter.extractTimestamp(json));
            } catch (Exception e) {
                Log.e("loading default weights failed", e);
            }
        }
        // Runs whether or not seeding succeeded, so the fields always reflect what the store
        // holds.
        load();
    }

    public static String readAsset(Context context, String name) throws Exception {
        StringBuilder sb = new StringBuilder();
        // UTF-8 is named explicitly, so the asset decodes the same whatever the device's default
        // charset is.
        BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line ends, so each line gets a newline back. A file without a
                // final newline gains one, which JSON parsing ignores.
                sb.append(line).append("\n");
            }
        } finally {
            // Closing in finally releases the asset stream even when reading throws.
            br.close();
        }
        return sb.toString();
    }

    public static void load() {
        // A new map replaces the old one instead of updating it in place. A map a caller got
        // earlier from getAllPermissions therefore keeps its old contents after a later load.
        permissions = new HashMap<String, Double>(store.getAllPermissionWeights());
        // The sum is rebuilt from zero on each load; weights 9, 4 and 2 give 15.
        sum = 0.0;
        for (double weight : permissions.values()) {
            sum += weight;
        }
        thresholdSafe = store.getThresholdLow();
        thresholdDangerous = store.getThresholdHigh();
        lastUpdateTimestamp = store.getTimestamp();
    }

    public static synchronized void updateDatabase(ArrayList<WeightedPermission> weightedPermissions, double threshLow, double threshHigh, long timestamp) {
        store.saveWeightsAndThresholds(weightedPermissions, threshLow, threshHigh, timestamp);
        load();
    }

    /**
     * Weights keyed by the permission's short upper-case name, e.g. "READ_CONTACTS".
     */
    public static synchronized Map<String, Double> getAllPermissions() {
        // Returns the held map itself, not a copy, so changes made through it are seen by every
        // other reader until the next load.
        return permissions;
    }

    public static synchronized double getSum() {
        return sum;
    }

    public static synchronized double getRatingThresholdSafe() {
        return thresholdSafe;
    }

    public static synchronized double getRatingThresholdDangerous() {
        return thresholdDangerous;
    }

    public static synchronized long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    /**
     * Full names of every permission the system defines, in no group or in any permission group.
     */
    public static Set<String> getAllSystemPermissions(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // A set, so a permission that comes back from more than one query appears only once.
        Set<String> ret = new HashSet<String>();
        // A null group asks for the permissions that belong to no group, which the loop over the
        // groups would not reach.
        addPermissionNames(packageManager, null, ret);
        for (PermissionGroupInfo group : packageManager.getAllPermissionGroups(0)) {
            addPermissionNames(packageManager, group.name, ret);
        }
        return ret;
    }

    public static void addPermissionNames(PackageManager packageManager, String group, Set<String> names) {
        try {
            List<PermissionInfo> infos = packageManager.queryPermissionsByGroup(group, 0);
            // A null list counts as a group with no permissions.
            if (infos != null) {
                for (PermissionInfo info : infos) {
                    names.add(info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A group the system cannot find only logs a warning; the names gathered so far are
            // kept, and the loop goes on with the next group.
            Log.w("no permissions in group " + group);
        }
    }
}
