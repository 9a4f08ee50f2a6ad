/*
 * Stores apps in the SQLite file blockedapps.db through the Database base class. Writes change a
 * single row or flag, and every read goes through getApps, which turns rows into BlockedApp
 * objects ordered by app name. isAppLocked combines the two flags. lockAllApps clears every unlock
 * while leaving each app's chosen lock as it was.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnolin.android.appblocking.BlockedApp;
import com.telnolin.android.internal.utils.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps known to app blocking, in table apps: whether the user chose to lock each one
 * (should_be_locked) and whether it was unlocked by password until the next screen-off
 * (unlocked_by_user). An app is locked when it should be and was not unlocked.
 */
public final class BlockedAppDatabase extends Database {

    public BlockedAppDatabase(final Context context) {
        // The schema is at version 1, and onUpgrade does nothing, so raising the version keeps the
        // old tables unchanged.
        super(context.getApplicationContext(), 1, "blockedapps.db");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // package_name is the primary key, so each package has at most one row. Both flags start
        // at 0: not chosen and not unlocked.
        db.execSQL("CREATE TABLE apps (package_name TEXT PRIMARY KEY, app_name TEXT, system INTEGER NOT NULL, "
                + "should_be_locked INTEGER NOT NULL DEFAULT 0, unlocked_by_user INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * A package already stored keeps its row, so an updated app keeps its lock state.
     */
    public void addApp(final Context context, final ApplicationInfo applicationInfo) {
        // The label is read only at insert time, so a later rename of the app leaves the stored
        // name as it was.
        final String appName = String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
        // FLAG_SYSTEM fills the system column, which is what separates getSystemApps from
        // getNonSystemApps.
        final boolean system = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        // The flag is bound as the string "1" or "0", and the column's INTEGER affinity stores it
        // as a number, which the WHERE system = 0/1 clauses then match.
        executeSql("INSERT OR IGNORE INTO apps (package_name, app_name, system) VALUES (?, ?, ?)",
                new String[] {applicationInfo.packageName, appName, system ? "1" : "0"});
    }

    public void removeApp(final String packageName) {
        executeSql("DELETE FROM apps WHERE package_name = ?", new String[] {packageName});
    }

    public BlockedApp getApp(final String packageName) {
        final List<BlockedApp> apps = getApps("WHERE package_name = ?", new String[] {packageName});
        // The primary key lets at most one row match, so the first one is the only one.
        return apps.isEmpty() ? null : apps.get(0);
    }

    public List<BlockedApp> getNonSystemApps() {
        return getApps("WHERE system = 0", null);
    }

    public List<BlockedApp> getSystemApps() {
        return getApps("WHERE system = 1", null);
    }

    public List<BlockedApp> getAllApps() {
        // An empty clause selects every row.
        return getApps("", null);
    }

    public List<BlockedApp> getApps(final String where, final String[] args) {
        final List<BlockedApp> apps = new ArrayList<BlockedApp>();
        // where is inserted into the statement as it stands, so it must be empty or begin with
        // WHERE; args fill its ? marks.
        final Cursor cursor = getCursorForSql("SELECT package_name, app_name, system, should_be_locked, unlocked_by_user FROM apps "
                + where + " ORDER BY app_name", args);
        // A null cursor gives an empty list rather than an error.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are read by position in SELECT order: 0 package, 1 name, 2 system, 3
                    // should_be_locked, 4 unlocked_by_user.
                    apps.add(new BlockedApp(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0,
                            cursor.getInt(3) != 0, cursor.getInt(4) != 0));
                }
            } finally {
                cursor.close();
            }
        }
        return apps;
    }

    public boolean isAppLocked(final String packageName) {
        final BlockedApp app = getApp(packageName);
        // For example, should_be_locked 1 with unlocked_by_user 1 gives false until lockAllApps
        // runs. An unknown package also gives false.
        return app != null && app.isShouldBeLocked() && !app.isUnlockedByUser();
    }

    public void setAppLocked(final String packageName, final boolean locked) {
        // Leaves unlocked_by_user untouched, so locking an app already unlocked by password takes
        // effect only after lockAllApps.
        executeSql("UPDATE apps SET should_be_locked = ? WHERE package_name = ?",
                new String[] {locked ? "1" : "0", packageName});
    }

    public void markUnlockedByUser(final String packageName) {
        // A package without a row is left unchanged, as the UPDATE matches nothing.
        executeSql("UPDATE apps SET unlocked_by_user = 1 WHERE package_name = ?", new String[] {packageName});
    }

    /**
     * Ends every unlock by password, as on screen-off.
     */
    public void lockAllApps() {
        executeSql("UPDATE apps SET unlocked_by_user = 0");
    }
}
