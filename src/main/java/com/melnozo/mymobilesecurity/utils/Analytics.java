/*
 * Sends app events and screen views to Firebase Analytics through one lazily created instance.
 * Callers pass constants from this class: a category such as CATEGORY_SETTINGS, an action such as
 * ACTION_REAL_TIME and a value such as ACTION_ON. Each event is named after its category plus the
 * app's package name, and its parts travel as bundle parameters.
 */
package com.melnozo.mymobilesecurity.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnozo.mymobilesecurity.application.BaseApp;

public class Analytics {

    // Main
    public static final String CATEGORY_ANTI_THEFT = "AntiTheft";
    public static final String CATEGORY_BE_PROTECTED = "BeProtected";
    public static final String CATEGORY_SETTINGS = "Settings";

    // Sub categories

    public static final String ACTION_AUTO_START = "Autostart_Status";
    /**
     * Scan actions come in started, cancelled and done triples for fast, custom, full and
     * automatic scans.
     */
    public static final String ACTION_FAST_SCAN_STARTED = "Fast_Scan_Started";
    public static final String ACTION_FAST_SCAN_CANCELLED = "Fast_Scan_Canceled";
    public static final String ACTION_FAST_SCAN_DONE = "Fast_Scan_Done";
    public static final String ACTION_CUSTOM_SCAN_STARTED = "Custom_Scan_Started";
    public static final String ACTION_CUSTOM_SCAN_CANCELLED = "Custom_Scan_Cancel";
    public static final String ACTION_CUSTOM_SCAN_DONE = "Custom_Scan_Done";
    public static final String ACTION_FULL_SCAN_STARTED = "Full_Scan_Started";
    public static final String ACTION_FULL_SCAN_CANCELLED = "Full_Scan_Cancel";
    public static final String ACTION_FULL_SCAN_DONE = "Full_Scan_Done";
    public static final String ACTION_AUTO_SCAN_STARTED = "Automatic_Scan_Started";
    public static final String ACTION_AUTO_SCAN_CANCELLED = "Automatic_Scan_Cancel";
    public static final String ACTION_AUTO_SCAN_DONE = "Automatic_Scan_Done";
    public static final String ACTION_MALWARE_FOUND = "Malware_Found_Scan";
    public static final String ACTION_REGULAR_SCAN = "Scan_Frequency";
    public static final String ACTION_REAL_TIME = "RealTime_Status";
    public static final String ACTION_REAL_TIME_PROTECTION_MALWARE_FOUND = "Malware_Found_Realtime";
    public static final String ACTION_MALICIOUS = "Malicious_links_Status";
    public static final String ACTION_MALICIOUS_URL = "MaliciousURL";

    public static final String ACTION_DATABASE_AUTO_UPDATE = "Automatic_DB_Update";
    public static final String ACTION_DATABASE_MANUAL_UPDATE = "Manual_DB_Update";

    //Remote Commands
    public static final String ACTION_LOCATE = "Locate_Command";
    public static final String ACTION_ALARM = "Alarm_Command";
    public static final String ACTION_LOCK = "Lock_Command";
    public static final String ACTION_RESET_DEVICE = "ResetPassword_Command";
    public static final String ACTION_DELETE = "Delete_Command";
    public static final String ACTION_SIM_CHANGE = "Sim_Change";

    //Values
    public static final String ACTION_ON = "On";
    public static final String ACTION_OFF = "Off";
    public static final String SCAN_WEEKLY = "Weekly";
    public static final String SCAN_NEVER = "Never";
    public static final String SCAN_QUARTER = "15 Days";

    public static final String TAG = "Analytics/Google Play Services";

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    public static Analytics instance;

    public static Analytics getInstance() {
        if (instance == null) instance = new Analytics();
        return instance;
    }

    public final FirebaseAnalytics getFirebaseAnalytics() {
        // Looks up the Firebase instance from the application context on every call rather than
        // storing it.
        Context ctx = BaseApp.getCtx();
        return FirebaseAnalytics.getInstance(ctx);
    }

    /**
     * Example: with package name p, category "Settings" gives the event name "Settings_p", so each
     * category maps to one event name per app package.
     */
    public final String buildEventName(String category) {
        return category + "_" + BaseApp.getCtx().getPackageName();
    }

    public void logEvent(String category, String subCategory, String action) {

        Bundle bundle = new Bundle();
        // Category goes in ITEM_CATEGORY, subCategory in ITEM_NAME and action in METHOD, so the
        // event name repeats the category.
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, subCategory);
        bundle.putString(FirebaseAnalytics.Param.METHOD, action);

        // The event name and bundle are built fresh for each call; nothing is batched here.
        getFirebaseAnalytics().logEvent(buildEventName(category), bundle);
    }

    public void recordScreen(Activity activity) {
        // The activity's full class name is sent as the screen name, with no class override.
        getFirebaseAnalytics().setCurrentScreen(activity, activity.getClass().getName(), null);
    }

    /**
     * Same as the three-argument logEvent, plus a numeric value in the VALUE parameter.
     */
    public void logEvent(String category, String subCategory, String action, long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, subCategory);
        bundle.putString(FirebaseAnalytics.Param.METHOD, action);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        getFirebaseAnalytics().logEvent(buildEventName(category), bundle);
    }
}
