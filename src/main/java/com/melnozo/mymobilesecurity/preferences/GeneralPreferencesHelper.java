/*
 * Stores general app state in one private SharedPreferences file named from the application class
 * name: push-token status, last sync, database and FAQ update markers, version code, registration,
 * detection toggles and upgrade flags. getInstance builds the single instance on its first call.
 * It also creates the LicensePreferencesHelper that isAutoStart consults, so it must run before
 * any other member is used. The preferences handle is static, so the static getLastConnected reads
 * the same store as the instance methods. Each setter writes one key with apply, which queues the
 * disk write instead of waiting for it.
 */
package com.melnozo.mymobilesecurity.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.MyMobileSecurityApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralPreferencesHelper {
	public static final String PREF_GENERAL = MyMobileSecurityApp.class.getName() + ".general";
	public static final String IS_TOKEN_SENT_TO_SERVER = "is_fcm_token_sent_to_server";
	
	public static final String PREF_KEY_LAST_CONNECT = "last_connect";
	public static final String PREF_KEY_PUSH_TOKEN = "push_token";
	public static final String PREF_KEY_LAST_DB_UPDATE = "last_update";
	public static final String PREF_KEY_LAST_FAQ_UPDATE = "last_faq_update";
	public static final String PREF_UPDATED_FROM_PHASE_ONE = "updated_phase_from_phase_one";
	public static final String PREF_APP_RECREATED = "app_recreated";
	public static final String PREF_KEY_IS_USER_REGISTERED = "is_user_registered";
	public static final String PREF_DETECTION_AUTO_START_KEY = "Ikarus_auto_start";
	public static final String PREF_DETECTION_NOTIFICATION_KEY = "Ikarus_notification";
	
	public static final boolean PREF_DETECTION_NOTIFICATION_DEFAULT = false;
	
	public final static String PREF_APP_RUN_MANUALLY = "PREF_APP_RUN_MANUALLY";

	public static final boolean PREF_DETECTION_AUTO_START_DEFAULT = false;

	public  static final String PREF_VERSION_CODE = "version_code";

	/**
	 * Shared by every instance and by getLastConnected; the constructor reassigns it, so
	 * constructing directly still changes what all callers read.
	 */
	public static SharedPreferences preferences;
	/**
	 * Set only inside getInstance on its first call and null until then; isAutoStart depends on
	 * it.
	 */
	public static LicensePreferencesHelper licensePreferencesHelper;

	public static GeneralPreferencesHelper instance;
	
	public GeneralPreferencesHelper(Context context) {
		preferences = context.getSharedPreferences(PREF_GENERAL, Context.MODE_PRIVATE);
	}
	
	/**
	 * Lazy singleton: the Context from the first call decides which store is opened, and later
	 * Contexts are ignored.
	 */
	public static GeneralPreferencesHelper getInstance(Context context){
		if (instance == null) {
			instance = new GeneralPreferencesHelper(context);
			licensePreferencesHelper = LicensePreferencesHelper.getInstance(context);
		}
		return instance;
	} 
	
	public boolean contain(String key) {
		return preferences.contains(key);
	}
	
	public void setDatabaseUpdateTime(long value) {
		preferences.edit().putLong(PREF_KEY_LAST_DB_UPDATE, value).apply();
	}

	public long getLastDatabaseUpdate() {
		// Returns 0 when no update has been recorded.
		return preferences.getLong(PREF_KEY_LAST_DB_UPDATE, 0);
	}

	public void setPushToken(String token) {
		preferences.edit().putString(PREF_KEY_PUSH_TOKEN, token).apply();
	}

	public String getPushToken() {
		return preferences.getString(PREF_KEY_PUSH_TOKEN, null);
	}

	public void setLastFaqUpdate(String date) {
		preferences.edit().putString(PREF_KEY_LAST_FAQ_UPDATE, date).apply();
	}

	public String getLastFaqUpdate(){
		return preferences.getString(PREF_KEY_LAST_FAQ_UPDATE, null);
	}

	/**
	 * Formats the stored last-connect time with the time_format string resource, or returns
	 * "Never" when nothing was stored (value 0). When the time falls on today the text is
	 * upper-cased; otherwise it is returned as formatted. It reads the static preferences, so
	 * getInstance must have run first.
	 */
	public static String getLastConnected(Context context){
		long availableTime = preferences.getLong(PREF_KEY_LAST_CONNECT, 0);
		if(availableTime > 0 ){
			if(DateUtils.isToday(availableTime)){
				SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.time_format));
				Date lastSynced = new Date(availableTime);
				return format.format(lastSynced).toUpperCase();
			}else{
				SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.time_format));
				Date lastSynced = new Date(availableTime);
				return format.format(lastSynced).toString();
			}
		}else{
			return "Never";
		}
	}

	public void setLastConnected(){
		// Stamps the current wall-clock time in milliseconds, which getLastConnected later
		// formats.
		preferences.edit().putLong(PREF_KEY_LAST_CONNECT, System.currentTimeMillis()).apply();
	}

	public int getVersionCode() {
		// -1 means no version code has been stored yet.
		return preferences.getInt(PREF_VERSION_CODE, -1);
	}

	public void setVersionCode(int versionCode){
		preferences.edit().putInt(PREF_VERSION_CODE, versionCode).apply();
	}

	public void setAutoStart(boolean enable) {
		preferences.edit().putBoolean(PREF_DETECTION_AUTO_START_KEY, enable).apply();
	}

	public void enableNotification(boolean enable) {
		preferences.edit().putBoolean(PREF_DETECTION_NOTIFICATION_KEY, enable).apply();
	}

	/**
	 * An explicit stored choice wins. Until one exists, auto-start follows whether the EULA was
	 * accepted in the license store, so a new user gets auto-start once they accept it.
	 */
	public boolean isAutoStart() {
		if(preferences.contains(PREF_DETECTION_AUTO_START_KEY)){
			return preferences.getBoolean(PREF_DETECTION_AUTO_START_KEY, PREF_DETECTION_AUTO_START_DEFAULT);
		}else{
			return licensePreferencesHelper.isEULAAccepted();
		}
	}

	/**
	 * Initialize dependencies that we should have before showing EULA. These values
	 * get default values unless the user changes them.
	 */
	public void initializeEulaDependencies(){
		// Only missing keys are written, so a choice the user already made is kept. Once the key
		// exists, isAutoStart stops falling back to the EULA flag, and isFirstInstall returns
		// false.
		if(!preferences.contains(PREF_DETECTION_AUTO_START_KEY)){
			preferences.edit().putBoolean(PREF_DETECTION_AUTO_START_KEY, true).apply(); // default value is true
		}

		if(!preferences.contains(PREF_DETECTION_NOTIFICATION_KEY)){
			enableNotification(true); // default value is true
		}
	}
	
	/**
	 * Unlike isAutoStart, this ignores the EULA state and reads false when the key is absent.
	 */
	public boolean isAutoStartNoEula(){
		 return preferences.getBoolean(PREF_DETECTION_AUTO_START_KEY, PREF_DETECTION_AUTO_START_DEFAULT);
	} 
	
	public boolean shouldShowNotification() {
		 return preferences.getBoolean(PREF_DETECTION_NOTIFICATION_KEY, PREF_DETECTION_NOTIFICATION_DEFAULT);
	} 

	public void setIsFcmTokenSentToServer(boolean isSent){
		preferences.edit().putBoolean(IS_TOKEN_SENT_TO_SERVER, isSent).apply();
	}

	public boolean isFcmTokenSentToServer(){
		return preferences.getBoolean(IS_TOKEN_SENT_TO_SERVER, false);
	}

	public void setAppRecreated(boolean isRecreated){
		preferences.edit().putBoolean(PREF_APP_RECREATED, isRecreated).apply();
	}
	
	public boolean isAppRecreated(){
		return preferences.getBoolean(PREF_APP_RECREATED, false);
	}
	
	public void setAppRunManually(boolean value)
	{
		preferences.edit().putBoolean(PREF_APP_RUN_MANUALLY, value).apply();
	}
	
	public boolean isAppRunManually()
	{
		// Defaults to true when never set.
		return preferences.getBoolean(PREF_APP_RUN_MANUALLY, true);
	}

	/** This method is to identify whether this is a first install. **/
	public boolean isFirstInstall(){
		// True only while the general store holds no keys at all; any setter here makes it false.
		// License and EULA data live in another file and do not count.
		return preferences.getAll().size() == 0;
	}

	public void setUserSucessfullyRegistered(){
		preferences.edit().putBoolean(PREF_KEY_IS_USER_REGISTERED, true).apply();
	}

	public boolean isUserRegistered(){
		return preferences.getBoolean(PREF_KEY_IS_USER_REGISTERED, false);
	}

	public void setUpdatedFromPhaseONE(boolean status){
		preferences.edit().putBoolean(PREF_UPDATED_FROM_PHASE_ONE, status).apply();
	}

	public boolean isUpdatedFromPhaseONE(){
		return preferences.getBoolean(PREF_UPDATED_FROM_PHASE_ONE, false);
	}

	public void setRemoteCommandEnabledFromPhase1(boolean status){
		// Uses a literal key instead of a constant; isRemoteCommandEnabledFromPhase1 reads the
		// same string and defaults to true.
		preferences.edit().putBoolean("ikarus_enable_remote_control_key", status).apply();
	}

	public boolean isRemoteCommandEnabledFromPhase1(){
		return preferences.getBoolean("ikarus_enable_remote_control_key", true);
	}
}
