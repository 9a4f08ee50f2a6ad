/*
 * Stores a weight for each permission and a few named settings (a high and a low threshold and a
 * timestamp) in two tables of a shared SqlDatabase, and reads them back. Writes use INSERT OR
 * REPLACE keyed on the permission name or setting key, so saving again overwrites the row rather
 * than adding one. Every method catches its own exceptions and logs them, so callers get a default
 * (0, or the map as filled so far) instead of an error.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.telnolin.android.internal.privacycontrol.WeightedPermission;
import com.telnolin.android.internal.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PermissionWeightStore {
    
    public final SqlDatabase database;
    /**
     * Cache filled by getAllPermissionWeights. This class never clears it, so entries from earlier
     * reads stay, and a row with the same name overwrites the old value.
     */
    public Map<String, Double> weights = new HashMap<String, Double>();

    public PermissionWeightStore(final Context context) {
        this.database = SqlDatabase.getInstance(context);
    }

    public void savePermissionWeight(final WeightedPermission permission) {
        try {
            // Names are uppercased before storage, so "camera" and "CAMERA" land in the same row.
            final String permissionName = permission.getName().toUpperCase();
            // The weight is stored as text by string concatenation, so 0.75 becomes "0.75", which
            // getAllPermissionWeights parses back with Double.parseDouble.
            this.database.executeSql("INSERT OR REPLACE INTO weights(permission_name, weight) VALUES (?,?)", new String[] {permissionName, "" + permission.getWeight() });
        }
        catch (Exception e) {
            Log.e("adding/updating permission failed");
        }
    }

    public void saveSetting(final String key, final String value) {
        try {
            this.database.executeSql("INSERT OR REPLACE INTO settings(key, value) VALUES (?,?)", new String[] {key, value });
        }
        catch (Exception e) {
            Log.e("adding/updating setting failed");
        }
    }
    

    public Map<String, Double> getAllPermissionWeights() {
        Cursor cursor = null;
        try {
            // The result of SELECT * is read by position below, column 0 as the name and column 1
            // as the weight, so this depends on the table's column order.
            cursor = this.database.getCursorForSql("SELECT * FROM weights", null);
            if (cursor.moveToFirst()) {
                do {
                    // A weight that does not parse throws and ends the loop; rows read before it
                    // stay in the map and the rest are skipped.
                    weights.put(cursor.getString(0), Double.parseDouble(cursor.getString(1)));
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("getAllPermissions failed");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns the field itself, so callers share the cache with this store.
        return weights;
    }
    
    public long getTimestamp() {
        // Stays 0 when no "timestamp" row exists or its value does not parse.
        long timestamp = 0l;
        Cursor cursor = null;
        try {
            cursor = this.database.getCursorForSql("SELECT value FROM settings WHERE key=?", new String[] {"timestamp" });
            if (cursor != null && cursor.moveToFirst()) {
                timestamp = Long.parseLong(cursor.getString(0));
            }
        }
        catch (Exception e) {
            Log.e("checking timestamp of last udpate failed");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return timestamp;
    }
    
    public double getThresholdHigh() {
        // Returns 0 when "thresh_high" is absent or not a number; getThresholdLow does the same
        // for "thresh_low".
        double threshold = 0;
        Cursor cursor = null;
        try {
            cursor = this.database.getCursorForSql("SELECT value FROM settings WHERE key=?", new String[] {"thresh_high" });
            if (cursor != null && cursor.moveToFirst()) {
                threshold = Double.parseDouble(cursor.getString(0));
            }
        }
        catch (Exception e) {
            Log.e("checking timestamp of last udpate failed");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threshold;
    }
    
    public double getThresholdLow() {
        double threshold = 0;
        Cursor cursor = null;
        try {
            cursor = this.database.getCursorForSql("SELECT value FROM settings WHERE key=?", new String[] {"thresh_low" });
            if (cursor != null && cursor.moveToFirst()) {
                threshold = Double.parseDouble(cursor.getString(0));
            }
        }
        catch (Exception e) {
            Log.e("checking timestamp of last udpate failed");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threshold;
    }
    
    /**
     * Writes each permission weight, then both thresholds, then the timestamp. Each write catches
     * its own failure, so one failed row does not stop the rest, and a partial save is possible.
     */
    public void saveWeightsAndThresholds(List<WeightedPermission> weightedPermissions, double threshLow, double threshHigh, long timestamp) {
        for (WeightedPermission perm : weightedPermissions) {
            savePermissionWeight(perm);
        }
        saveSetting("thresh_low", String.valueOf(threshLow));
        saveSetting("thresh_high", String.valueOf(threshHigh));
        saveSetting("timestamp", String.valueOf(timestamp));
    }

}
