/*
 * Keeps antivirus state in two private `SharedPreferences` files. The `brand_name` file, which
 * `AntiThiefPreferencesHelper` also uses, holds the scan flags, the regular-scan option and base
 * time, the last manual and automatic scan times, and per-category counters from the previous
 * scan. The `VirusFoudndLogs` file holds the database-update flags alongside the infection log,
 * stored as one infection-id-to-type string per key. Access goes through a lazily created
 * singleton; setters use `apply()`, so values are visible in memory immediately and written to
 * disk in the background.
 */
package com.melnozo.mymobilesecurity.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.MyMobileSecurityApp;
import com.melnozo.mymobilesecurity.controller.LogController;

import java.util.Map;

import timber.log.Timber;

public class AntivirusPreferencesHelper {

    public static final String PREFS_REDO_SCAN = "redo_scan";
    public static final String PREFS_STOP_APP = "stop_app";
    public static final String PREFS_FIRST_SCAN = "first_scan";
    public static final String PREF_SILENT_DB_UPDATE = "silent_db_update";
    public static final String PREF_DELAY_UPDATE_START = "delay_db_update";
    public static final String PREF_DAILY_UPDATE_START = "daily_db_update";
    public static final String PREF_VIRUS_FOUND_LOG = "VirusFoudndLogs";
    public static final String PREF_FIRST_DATABASE_UPDATED = "first_time";
    public static final String PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_KEY = "ikarus_regular_scan_option";
    public static final String PREF_ANTIVIRUS_REGULAR_SCAN_AT_MILLISECOND_KEY = "ikarus_regular_scan_base_millisecond";
    public static final String PREF_KEY_LAST_SCAN = "last_scan";
    public static final String PREF_KEY_LAST_AUTO_SCAN = "last_auto_scan";
    public static final String PREF_DATABASE_UPDATE_FAILED = "db_failed";
    public static final int PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_DEFAULT = 0;
    /**
     * The default option and the 15-day option are both 0, so an unset preference reads as the
     * 15-day option.
     */
    public static final int PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_15_DAYS = 0;
    public static final int PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_WEEKLY = 1;
    public static final int PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_NEVER = 2;


    /**
     * Counter keys are prefixed with the application class name; `clearLogs` resets these three
     * together.
     */
    public static final String PREFS_LAST_SCAN_FILES = MyMobileSecurityApp.class.getName() + ".last_scan_files";
    public static final String PREFS_LAST_SCAN_APPS = MyMobileSecurityApp.class.getName() + ".last_scan_apps";
    public static final String PREFS_LAST_SCAN_WEB = MyMobileSecurityApp.class.getName() + ".last_scan_web";


    public static AntivirusPreferencesHelper instance;
    /**
     * Both fields are static and are reassigned by every constructor call; `getInstance` only
     * constructs once.
     */
    public static SharedPreferences antivirusPreferences;
    public static SharedPreferences virusLogPreferences;

    public AntivirusPreferencesHelper(Context context) {
        antivirusPreferences = context.getSharedPreferences(
                context.getResources().getString(R.string.brand_name),
                Context.MODE_PRIVATE);

        // This second file stores infection ids as keys next to the three database-update flags,
        // so its contents are not infections alone.
        virusLogPreferences = context.getSharedPreferences(PREF_VIRUS_FOUND_LOG, Context.MODE_PRIVATE);

    }

    public static AntivirusPreferencesHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new AntivirusPreferencesHelper(context);
        }
        return instance;
    }

    public boolean shouldRedoScanAfterDatabaseUpdate() {
        // Reads the same key that `setPauseScanForDatabaseUpdate` writes: a pause recorded there
        // is read back here as the need to rescan after the update.
        return antivirusPreferences.getBoolean(PREFS_REDO_SCAN, false);
    }

    public void setPauseScanForDatabaseUpdate(boolean pauseValue) {
        antivirusPreferences.edit().putBoolean(PREFS_REDO_SCAN, pauseValue)
                .apply();
    }

    public boolean shouldStopApp() {
        return antivirusPreferences.getBoolean(PREFS_STOP_APP, false);
    }

    public void stopApp(boolean stopApp) {
        antivirusPreferences.edit().putBoolean(PREFS_STOP_APP, stopApp).apply();
    }

    public boolean isFirstScan() {
        // Reads true until `setFirstScan(false)` is stored.
        return antivirusPreferences.getBoolean(PREFS_FIRST_SCAN, true);
    }

    public void setFirstScan(boolean firstScan) {
        antivirusPreferences.edit().putBoolean(PREFS_FIRST_SCAN, firstScan).apply();
    }

    public void setSilentUpdate(boolean silent) {
        LogController.log("setSilentUpdate:" + silent);
        virusLogPreferences.edit().putBoolean(PREF_SILENT_DB_UPDATE, silent).apply();
    }

    public boolean isSilentUpdate() {
        // The flag is read once for logging and once more for the return value; both reads use the
        // false default.
        LogController.log("isSilentUpdate:" + virusLogPreferences
                .getBoolean(PREF_SILENT_DB_UPDATE, false));
        return virusLogPreferences
                .getBoolean(PREF_SILENT_DB_UPDATE, false);
    }

    public boolean isDelayAlarmStarted() {
        return antivirusPreferences.getBoolean(PREF_DELAY_UPDATE_START, false);
    }

    public void setDelayUpdateStart(boolean value) {
        antivirusPreferences.edit().putBoolean(PREF_DELAY_UPDATE_START, value).apply();
    }

    public boolean isDailyAlarmStarted() {
        return antivirusPreferences.getBoolean(PREF_DAILY_UPDATE_START, false);
    }

    public void setDailyUpdateStart(boolean value) {
        antivirusPreferences.edit().putBoolean(PREF_DAILY_UPDATE_START, value).apply();
    }

    public boolean isFirstDatabaseUpdate() {
        // Defaults to true until the first update is recorded with
        // `setFirstDatabaseUpdate(false)`.
        return virusLogPreferences.getBoolean(PREF_FIRST_DATABASE_UPDATED, true);
    }

    public void setFirstDatabaseUpdate(boolean firstUpdate) {
        virusLogPreferences.edit().putBoolean(PREF_FIRST_DATABASE_UPDATED, firstUpdate).apply();
    }

    public int getRegularScanOption() {
        return antivirusPreferences.getInt(PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_KEY, PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_DEFAULT);
    }

    public void setRegularScanOption(int option) {
        antivirusPreferences.edit().putInt(PREF_ANTIVIRUS_REGULAR_SCAN_OPTION_KEY, option).apply();
    }

    public long getRegularScanTime(long defaultValue) {
        // The caller supplies the default returned while no base time has been stored.
        return antivirusPreferences.getLong(PREF_ANTIVIRUS_REGULAR_SCAN_AT_MILLISECOND_KEY, defaultValue);
    }

    public void setRegularScanTime(long millis) {
        antivirusPreferences.edit().putLong(PREF_ANTIVIRUS_REGULAR_SCAN_AT_MILLISECOND_KEY, millis).apply();
    }

    public long getLastScan() {
        // Returns 0 when no scan has been recorded, whereas `getLastAutoScan` takes the fallback
        // from the caller.
        return antivirusPreferences.getLong(PREF_KEY_LAST_SCAN, 0);
    }

    public void setLastScan(long timeInMillis) {
        antivirusPreferences.edit().putLong(PREF_KEY_LAST_SCAN, timeInMillis).apply();
    }

    public long getLastAutoScan(long defaultValue) {
        return antivirusPreferences.getLong(PREF_KEY_LAST_AUTO_SCAN, defaultValue);
    }

    public void setLastAutoScan(long value) {
        antivirusPreferences.edit().putLong(PREF_KEY_LAST_AUTO_SCAN, value).apply();
    }

    public boolean hasDatabaseUpdateFailed() {
        // Defaults to true, so before any update result is recorded the database update reads as
        // failed.
        return virusLogPreferences.getBoolean(PREF_DATABASE_UPDATE_FAILED, true);
    }

    public void setDatabaseUpdateFailed(boolean updateFailed) {
        virusLogPreferences.edit().putBoolean(PREF_DATABASE_UPDATE_FAILED, updateFailed).apply();
    }


    public void saveInfection(String infectionId, String infectionType) {
        LogController.log("Add an infection " + infectionId);
        // An infection id is only written if it has no entry yet, so the first recorded type wins;
        // saving the same id again with another type leaves the stored type unchanged.
        if (getThreat(infectionId) == null) {
            virusLogPreferences.edit().putString(infectionId, infectionType).apply();
        }
    }

    public String getThreat(String infectionId) {
        String type = null;
        try {
            // `getString` throws when the key holds a non-string value, such as one of the boolean
            // flags in this file; that case is logged and reported as null.
            type = virusLogPreferences.getString(infectionId, null);
        } catch (Exception e) {
            Timber.e(e, "getThreat");
        }
        return type;
    }

    public Map<String, ?> getAllThreats() {
        // Returns every entry in the infection-log file, including the boolean flags
        // `silent_db_update`, `first_time` and `db_failed`, so callers must skip non-string values
        // to get only infections.
        return virusLogPreferences.getAll();
    }

    public void clearLogs() {
        // Only the three previous-scan counters are reset to 0, in a single edit; the infection
        // entries in the other file are left untouched.
        SharedPreferences.Editor editor = antivirusPreferences.edit();
        editor.putInt(PREFS_LAST_SCAN_FILES, 0);
        editor.putInt(PREFS_LAST_SCAN_APPS, 0);
        editor.putInt(PREFS_LAST_SCAN_WEB, 0);
        editor.apply();
    }

    public int getPreviousScanFilesCounter() {
        return antivirusPreferences.getInt(PREFS_LAST_SCAN_FILES, 0);
    }

    public void setPreviousScanFilesCounter(int filesCounter) {
        antivirusPreferences.edit().putInt(PREFS_LAST_SCAN_FILES, filesCounter).apply();
    }

    public int getPreviousScanAppsCounter() {
        return antivirusPreferences.getInt(PREFS_LAST_SCAN_APPS, 0);
    }

    public void setPreviousScanAppsCounter(int appsCounter) {
        antivirusPreferences.edit().putInt(PREFS_LAST_SCAN_APPS, appsCounter).apply();
    }

    public int getPreviousScanWebMonitorCounter() {
        return antivirusPreferences.getInt(PREFS_LAST_SCAN_WEB, 0);
    }

    public void setPreviousScanWebMonitorCounter(int webMonitorCounter) {
        antivirusPreferences.edit().putInt(PREFS_LAST_SCAN_WEB, webMonitorCounter).apply();
    }
}
