/*
 * Keeps licensing state in a private SharedPreferences file whose name is the brand_name string
 * resource: serial number, type, expiry, last server time, display flags, check schedule, retry
 * count, order and referral ids, and the EULA choice. getInstance lazily builds one shared
 * instance, and GeneralPreferencesHelper reads the EULA flag through it. Getters return a fixed
 * default when a key is absent, so a missing value never surfaces as an error. saveLicense and
 * setLicenceSchedule group several keys in one editor so they are applied together.
 */
package com.melnozo.mymobilesecurity.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.application.MyMobileSecurityApp;
import com.melnozo.mymobilesecurity.model.License;

public class LicensePreferencesHelper {
	//Keys for preferences
	public static final String PREF_KEY_LAST_SERVER_TIME = "last_server_time";
	public static final String PREFS_LICENSE_CHECK_INTERVAL_KEY = "license_check_interval";
	public static final String PREFS_LICENSE_CHECK_NEXT_SCHEDULE_KEY = "license_check_next_schedule";
	public static final String PREFS_LICENSE_EXPIRATION_DATE_KEY = "license_expiration_date";
	public static final String PREFS_LICENSE_CUSTOM_LICENSE_TEXT = "custom_license_text";
	public static final String PREFS_LICENSE_TYPE_KEY = "license_type";
	public static final String PREFS_LICENSE_SHOW_BUTTON = "show_button";
	public static final String PREFS_LICENSE_SHOW_DATE = "show_date";
	public static final String PREFS_LICENSE_SERIAL_NUMBER_KEY = "license_serial_number";
	public static final String PREFS_RETRY_NUMBER = "retry_number";
	public static final String PREFS_LICENSE_ORDER_ID_KEY = "activation_order_id";
	public static final String PREFS_LICENSE_REFERRAL_ORDER_ID_KEY = "referral_order_id";
	public static final String PREF_REFERRAL_LINK = "referral_link";

	public static final String PREFS_EULA = MyMobileSecurityApp.class.getName() + ".EULA";

	/**
	 * Static, so every instance reads and writes the same file; the constructor reassigns it.
	 */
	public static SharedPreferences preferences;
	public static LicensePreferencesHelper instance;

	public LicensePreferencesHelper(Context context) {
		preferences = context.getSharedPreferences(context.getResources().getString(R.string.brand_name), Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first Context passed is used to open the store.
	 */
	public static LicensePreferencesHelper getInstance(Context context){
		if (instance == null) {
			instance = new LicensePreferencesHelper(context);
		}
		return instance;
	}
	
	/**
	 * The value is in milliseconds, as the default 3600000 shows.
	 */
	public long getCheckInterval() {
		// defaults to one hour
		return preferences.getLong(PREFS_LICENSE_CHECK_INTERVAL_KEY, 3600000L);
	}

	public String getCustomLicenseText() {
		return preferences.getString(PREFS_LICENSE_CUSTOM_LICENSE_TEXT, null);
	}
	
	public long getLastServerTime() {
		return preferences.getLong(PREF_KEY_LAST_SERVER_TIME, 0);
	}

	public long getLicenceExpirationDate() {
		return preferences.getLong(PREFS_LICENSE_EXPIRATION_DATE_KEY, 0);
	}

	public String getLicenceSerialNumber() {
		return preferences.getString(PREFS_LICENSE_SERIAL_NUMBER_KEY, null);
	}
	
	/**
	 * Type 1 is returned when no license has been saved.
	 */
	public int getLicenceType() {
		return preferences.getInt(PREFS_LICENSE_TYPE_KEY, 1);
	}

	/**
	 * With no stored schedule the default is the current time, so an unscheduled check is already
	 * due.
	 */
	public long getNextCheckAt() {
		return preferences.getLong(PREFS_LICENSE_CHECK_NEXT_SCHEDULE_KEY, System.currentTimeMillis());
	}

	public int getRetryNumber() {
		return preferences.getInt(PREFS_RETRY_NUMBER, 0);
	}

	/**
	 * The key is the application class name plus ".EULA", and it is stored here, not in the
	 * general store.
	 */
	public boolean isEULAAccepted() {
		return preferences.getBoolean(PREFS_EULA, false);
	}

	public boolean isShowButton() {
		return preferences.getBoolean(PREFS_LICENSE_SHOW_BUTTON, false);
	}

	public boolean isShowDate() {
		return preferences.getBoolean(PREFS_LICENSE_SHOW_DATE, false);
	}

	public void resetRetry() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_RETRY_NUMBER, 0);
		editor.apply();
	}
	
	/**
	 * Reads the current count (0 if absent) and stores it plus one, so 2 becomes 3; resetRetry
	 * sets it back to 0.
	 */
	public void retryFailed() {
		int reTryTime = preferences.getInt(PREFS_RETRY_NUMBER, 0);
		reTryTime++;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFS_RETRY_NUMBER, reTryTime);
		editor.apply();
	}

	public void saveEULAChoice(boolean accepted) {
		preferences.edit().putBoolean(PREFS_EULA, accepted).apply();
	}
	
	/**
	 * Copies seven fields from the License into one editor, so a single apply commits them
	 * together. Order ids, referral link, schedule and retry count are left as they were.
	 */
	public void saveLicense(License license) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFS_LICENSE_SERIAL_NUMBER_KEY, license.getSerialNumber());
		editor.putInt(PREFS_LICENSE_TYPE_KEY, license.getType());
		editor.putLong(PREFS_LICENSE_EXPIRATION_DATE_KEY, license.getExpirationDate());
		editor.putLong(PREF_KEY_LAST_SERVER_TIME, license.getLastServerTimeRequest());
		editor.putString(PREFS_LICENSE_CUSTOM_LICENSE_TEXT, license.getCustomLicenseText());
		editor.putBoolean(PREFS_LICENSE_SHOW_BUTTON, license.isShowButton());
		editor.putBoolean(PREFS_LICENSE_SHOW_DATE, license.isShowDate());
		editor.apply();
	}
	public void setCustomLicenseText(String licenseText) {
		preferences.edit().putString(PREFS_LICENSE_CUSTOM_LICENSE_TEXT, licenseText).apply();
	}

	/**
	 * Stores the absolute time of the next check and the interval, which getNextCheckAt and
	 * getCheckInterval read back.
	 */
	public void setLicenceSchedule(long sheduleTime, long checkInterval) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(PREFS_LICENSE_CHECK_NEXT_SCHEDULE_KEY, sheduleTime);
		editor.putLong(PREFS_LICENSE_CHECK_INTERVAL_KEY, checkInterval);
		editor.apply();
	}
	
	public void setProductOrderId(String orderId) {
		preferences.edit().putString(PREFS_LICENSE_ORDER_ID_KEY, orderId).apply();
	}
	
	public String getProductOrderId() {
		return preferences.getString(PREFS_LICENSE_ORDER_ID_KEY, null);
	}

	public void setReferralOrderId(String orderId) {
		preferences.edit().putString(PREFS_LICENSE_REFERRAL_ORDER_ID_KEY, orderId).apply();
	}

	public String getReferralOrderId() {
		return preferences.getString(PREFS_LICENSE_REFERRAL_ORDER_ID_KEY, null);
	}

	public void setReferralLink(String referralLink){
		preferences.edit().putString(PREF_REFERRAL_LINK, referralLink).apply();
	}

	public String getReferralLink(){
		return preferences.getString(PREF_REFERRAL_LINK, null);
	}

	public void setShowButton(boolean showButton) {
		preferences.edit().putBoolean(PREFS_LICENSE_SHOW_BUTTON, showButton).apply();
	}

	public void setShowDate(boolean showDate) {
		preferences.edit().putBoolean(PREFS_LICENSE_SHOW_DATE, showDate).apply();
	}
	
}
