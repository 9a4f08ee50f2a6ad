/*
 * Keeps the anti-theft settings in one private `SharedPreferences` file named by the `brand_name`
 * string resource: switches for SIM-change reporting, remote control, alarm, lock and reset, plus
 * the reporting contact and the account name, email and password. All access goes through a lazily
 * created singleton whose getters supply defaults and whose setters write with `apply()`, which
 * updates the in-memory values at once and persists them in the background.
 * `AntivirusPreferencesHelper` opens the same file name, so the keys of both helpers share one
 * store.
 */
package com.melnozo.mymobilesecurity.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.MyMobileSecurityApp;

/**
 * class handles all preferences features from Anti-theft features
 */

public class AntiThiefPreferencesHelper {

    public static final String PREF_SIM_CHANGE_REPORT_ENABLE_KEY = "ikarus_sim_change_report_enable_key";
    public static final String PREF_ANTI_THEFT_ENABLED_KEY = "ikarus_enable_remote_control_key";
    //Alarm
    public static final String PREF_ANTI_THEFT_ALARM_ENABLED = "alarm_enable";
    //Reset
    public static final String PREF_ANTI_THEFT_RESET_ENABLED = "reset_enable";
    //Lock
    public static final String PREF_ANTI_THEFT_LOCK_ENABLED = "lock_enable";
    public static final boolean PREF_ANTI_THEFT_ENABLED_DEFAULT = false;
    /**
     * SIM-change reporting is on until it is explicitly disabled, while remote control, alarm,
     * lock and reset all read false until set.
     */
    public static final boolean PREF_SIM_CHANGE_REPORT_ENABLE_DEFAULT = true;
    /**
     * These key names are prefixed with the application class name, while the switch keys above
     * are plain strings.
     */
    public static final String PREFS_REPORTING_NUMBER_ADDED = MyMobileSecurityApp.class.getName() + ".reporting_number_added";
    public static final String PREFS_REPORTING_NUMBER_COUNTRY_CODE = MyMobileSecurityApp.class.getName() + ".reporting_number_country_code";
    public static final String PREFS_EMAIL = MyMobileSecurityApp.class.getName() + ".email";
    public static final String PREFS_NAME = MyMobileSecurityApp.class.getName() + ".name";
    public static final String PREFS_PASSWORD = MyMobileSecurityApp.class.getName() + ".password";
    public static final String PREFS_REPORTING_NAME = MyMobileSecurityApp.class.getName() + ".reporting_name";
    /**
     * Created on the first `getInstance` call; later calls return it and ignore the context they
     * are given.
     */
    public static AntiThiefPreferencesHelper instance;
    /**
     * Static, so it is reassigned every time the constructor runs, including for instances not
     * obtained through `getInstance`.
     */
    public static SharedPreferences antiThiefPreferences;

    public AntiThiefPreferencesHelper(Context context) {
        antiThiefPreferences = context.getSharedPreferences(
                context.getResources().getString(R.string.brand_name),
                Context.MODE_PRIVATE);
    }

    public static AntiThiefPreferencesHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new AntiThiefPreferencesHelper(context);
        }
        return instance;
    }

    public boolean isSimChangeDetectEnabled() {
        return antiThiefPreferences.getBoolean(PREF_SIM_CHANGE_REPORT_ENABLE_KEY,
                PREF_SIM_CHANGE_REPORT_ENABLE_DEFAULT);
    }

    public void saveReportingName(String name) {
        antiThiefPreferences.edit().putString(PREFS_REPORTING_NAME, name).apply();
    }

    public boolean isReportingNumberSaved() {
        // True as soon as the key exists; because `putString` with a null value removes a key,
        // `saveReportingNumber(null)` makes this false again.
        return antiThiefPreferences.contains(PREFS_REPORTING_NUMBER_ADDED);
    }

    public void saveReportingNumber(String number) {
        antiThiefPreferences.edit().putString(PREFS_REPORTING_NUMBER_ADDED, number).apply();
    }

    public void saveRportingCountryCode(String countryCode) {
        antiThiefPreferences.edit().putString(PREFS_REPORTING_NUMBER_COUNTRY_CODE, countryCode).apply();
    }

    public String getReportingNumber() {
        // Returns null, not an empty string, when no number or country code has been saved.
        return antiThiefPreferences.getString(PREFS_REPORTING_NUMBER_ADDED, null);
    }

    public String getReportingCountryCode() {
        return antiThiefPreferences.getString(PREFS_REPORTING_NUMBER_COUNTRY_CODE, null);
    }

    public void enableRemoteControl(boolean remoteControlEnabled) {
        antiThiefPreferences.edit().putBoolean(PREF_ANTI_THEFT_ENABLED_KEY, remoteControlEnabled)
                .apply();
    }

    public boolean isLockEnabled() {
        return antiThiefPreferences.getBoolean(PREF_ANTI_THEFT_LOCK_ENABLED, false);
    }

    public void enableAlarm(boolean isEnabled) {
        antiThiefPreferences.edit().putBoolean(PREF_ANTI_THEFT_ALARM_ENABLED, isEnabled).apply();
    }

    public boolean isRemoteCommandEnabled() {
        return antiThiefPreferences.getBoolean(PREF_ANTI_THEFT_ENABLED_KEY, false);
    }

    public boolean isAlarmEnabled() {
        return antiThiefPreferences.getBoolean(PREF_ANTI_THEFT_ALARM_ENABLED, false);
    }

    public void enableLock(boolean isEnabled) {
        antiThiefPreferences.edit().putBoolean(PREF_ANTI_THEFT_LOCK_ENABLED, isEnabled).apply();
    }

    public boolean isResetEnabled() {
        return antiThiefPreferences.getBoolean(PREF_ANTI_THEFT_RESET_ENABLED, false);
    }

    public void enableReset(boolean isEnabled) {
        antiThiefPreferences.edit().putBoolean(PREF_ANTI_THEFT_RESET_ENABLED, isEnabled).apply();
    }

    public String getEmail() {
        // Email, name and reporting name read as an empty string when unset, whereas the password
        // reads as null.
        return antiThiefPreferences.getString(PREFS_EMAIL, "");
    }

    public void saveEmail(String email) {
        antiThiefPreferences.edit().putString(PREFS_EMAIL, email).apply();
    }

    public String getPassword() {
        return antiThiefPreferences.getString(PREFS_PASSWORD, null);
    }

    public void savePassword(String password) {
        antiThiefPreferences.edit().putString(PREFS_PASSWORD, password).apply();
    }

    public void clearPassword() {
        // Removing the key makes `getPassword` return null again, the same as before any password
        // was saved.
        antiThiefPreferences.edit().remove(PREFS_PASSWORD).apply();
    }

    public void saveName(String name) {
        antiThiefPreferences.edit().putString(PREFS_NAME, name).apply();
    }

    public String getName() {
        return antiThiefPreferences.getString(PREFS_NAME, "");
    }

    public String getReportingName() {
        return antiThiefPreferences.getString(PREFS_REPORTING_NAME, "");
    }

    public void enableSimChangeDetect(boolean enable) {
        antiThiefPreferences.edit().putBoolean(PREF_SIM_CHANGE_REPORT_ENABLE_KEY, enable).apply();
    }
}
