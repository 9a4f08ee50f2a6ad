/*
 * Keeps two event logs in separate private SharedPreferences files, one for scans and one for
 * database updates. Each entry is keyed by a millisecond timestamp string and holds an event name
 * as its value. The record methods write single entries with apply, getAll merges both logs into
 * one map, and getLastLog returns the newest scan event. getInstance lazily builds one shared
 * instance from the first Context.
 */
package com.melnozo.mymobilesecurity.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnozo.mymobilesecurity.application.MyMobileSecurityApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogPreferencesHelper {

	public final static String scanLogPrefsName = MyMobileSecurityApp.class.getName() + ".scan_log";
	public final static String dbLogPrefsName = MyMobileSecurityApp.class.getName() + ".db_log";
	
	public final static String LOG_SCAN_COMPLETED_UNINTERRUPTED = "scan_completed_uninterrupted";
	public final static String LOG_DB_UPDATE_COMPLETED = "db_update_completed";
	public final static String LOG_DB_UPDATE_STARTED = "db_update_started";
	public final static String LOG_SCAN_STARTED = "scan_started";
    public final static String LOG_SCAN_INTERRUPTED = "scan_interrupted";
	
	public static LogPreferencesHelper instance = null;

	public final SharedPreferences scanLogPreferences;
	public final SharedPreferences dbLogPreferences;
	
	public LogPreferencesHelper(Context context) {
		scanLogPreferences = context.getSharedPreferences(scanLogPrefsName, Context.MODE_PRIVATE);
		dbLogPreferences = context.getSharedPreferences(dbLogPrefsName, Context.MODE_PRIVATE);
	}

	public static LogPreferencesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogPreferencesHelper(context);
		}
		return instance;
	}

	/**
	 * Keyed by the caller's start time; a later entry written with the same millisecond key
	 * replaces the earlier one.
	 */
	public void scanStartAt(long startTime) {
		scanLogPreferences.edit().putString(String.valueOf(startTime), LOG_SCAN_STARTED).apply();
	}
	
	public void scanCompletedUnInterrupted() {
		long currentTime = System.currentTimeMillis();
		scanLogPreferences.edit().putString(String.valueOf(currentTime), LOG_SCAN_COMPLETED_UNINTERRUPTED).apply();
	}

    public void scanInterrupted() {
        long currentTime = System.currentTimeMillis();
        scanLogPreferences.edit().putString(String.valueOf(currentTime), LOG_SCAN_INTERRUPTED).apply();
    }
	
	/**
	 * Keyed by the caller's startedAt, not the current time. If that equals the key
	 * dbUpdateStarted wrote, the completed marker replaces the started one.
	 */
	public void dbUpdateCompleted(long startedAt) {
		dbLogPreferences.edit().putString(String.valueOf(startedAt), LOG_DB_UPDATE_COMPLETED).apply();
	}

	public void dbUpdateStarted() {
		long currentTime = System.currentTimeMillis();
        dbLogPreferences.edit().putString(String.valueOf(currentTime), LOG_DB_UPDATE_STARTED).apply();
    }
	
	public Map getAll() {
		Map<String, ?> allscanlog = scanLogPreferences.getAll();
		Map<String, ?> alldblog = dbLogPreferences.getAll();
		// Scan entries go in first, so a database entry with the same timestamp key overwrites the
		// scan entry.
		Map<String,Object> allLogs = new HashMap<String,Object>();
		if(allscanlog != null && allscanlog.size() > 0) {
			Object[] keys = allscanlog.keySet().toArray();
			for(int i = 0; i < allscanlog.keySet().size(); i++) {
				allLogs.put(keys[i].toString(),allscanlog.get(keys[i].toString()));
			}
		}
		if(alldblog != null && alldblog.size() > 0) {
		Object[] keys = alldblog.keySet().toArray();
		for(int i = 0; i < alldblog.keySet().size(); i++) {
			allLogs.put(keys[i].toString(),alldblog.get(keys[i].toString()));
		}
		}
		return allLogs;
	}
	
	/**
	 * Returns null when there are no scan entries or the newest value is not a String.
	 */
	public String getLastLog(){
		Map<String, ?> allscanlog = scanLogPreferences.getAll();
		List<String> keyList = new ArrayList<>();
		if(allscanlog.size() > 0) {
			Object [] keys = allscanlog.keySet().toArray();
			for (int i=0; i<allscanlog.keySet().size();i++){
				keyList.add(keys[i].toString());
			}
			// keys are timestamps, so the last sorted key is the latest entry
			Collections.sort(keyList);
			// String order matches time order only while keys have the same digit count; "999"
			// would sort after "1000".
			Object object = allscanlog.get(keyList.get(keyList.size()-1));
			if (object instanceof String) {
				return (String) object;
			}
		}
		return null;
	}
	
}
