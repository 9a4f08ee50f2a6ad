/*
 * Holds the device's current license in memory and keeps it in step with the activation server and
 * the stored preferences. Activation, or loading a saved license, fills mLicense. Scheduled status
 * checks pass server responses to updateLicenseStatus, which rewrites the license type and
 * expiration, saves them, sets the next check and an expiry reminder, and turns antivirus database
 * updates on or off through allowPremiumFeatures. All callers share one instance whose Context
 * sits in a static field, and most methods need mLicense to be set first by activate or
 * scheduleLicenceUpdate. In-app purchase state is held here too: the SKU list, the selected
 * position, the current purchase and its payload.
 */
package com.melnozo.mymobilesecurity.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.model.Activation;
import com.melnozo.mymobilesecurity.model.License;
import com.melnozo.mymobilesecurity.model.LicenseStatusRequest;
import com.melnozo.mymobilesecurity.model.LicenseStatusResponse;
import com.melnozo.mymobilesecurity.model.Order;
import com.melnozo.mymobilesecurity.model.RegisterPush;
import com.melnozo.mymobilesecurity.model.RegisterUserRequest;
import com.melnozo.mymobilesecurity.model.RegisterUserResponse;
import com.melnozo.mymobilesecurity.model.inapp.Purchase;
import com.melnozo.mymobilesecurity.model.inapp.SkuDetails;
import com.melnozo.mymobilesecurity.network.NetworkApi;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.receiver.LicenseReminderReceiver;
import com.melnozo.mymobilesecurity.service.LicenseStatusCheckService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class LicenseController {
    public static final String DEFAULT_TRIAL_PRODUCT_ORDER_ID = "FREESERIAL";
    public static final long LICENSE_CHECK_INTERVAL_BEFORE_ACTIVATION = 60 * 60 * 1000; // 1hour
    /**
     * Shared instance returned by getInstance; mLicense lives on it, so a newly built instance has
     * no license until activate or scheduleLicenceUpdate fills it again.
     */
    public static LicenseController sInstance;
    /**
     * Static Context used by every method, including updateDatabaseForLicense; each constructor
     * call overwrites it.
     */
    public static Context sContext;

    public LicensePreferencesHelper mLicensePreferencesHelper;
    /**
     * Null until activate succeeds or scheduleLicenceUpdate loads a saved license, and reset to
     * null by any activation that returns a code other than 0 or 10.
     */
    public License mLicense;
    public NetworkApi mNetworkApi;
    public Purchase mPurchasesProduct;
    public ArrayList<SkuDetails> mSkuDetails;
    /**
     * Index into mSkuDetails of the chosen product; -1 means nothing is selected, and
     * getSkuDetailSelected throws an IndexOutOfBoundsException in that state.
     */
    public int mSelectedSkuPosition = -1;
    public String mPayload;

    public LicenseController(Context context) {
        sContext = context;
        mSkuDetails = new ArrayList<>();
        mLicensePreferencesHelper = LicensePreferencesHelper.getInstance(context);
        // NetworkApi receives the activation_server and api_server resource strings and makes
        // every server call in this class.
        mNetworkApi = new NetworkApi(context.getString(R.string.activation_server),
                context.getString(R.string.api_server));
    }

    public static LicenseController getInstance(Context context) {
        // A new instance is built only when none exists or the static Context is null; the
        // constructor sets sContext, so later calls return the same object and ignore their
        // context argument.
        if (sInstance == null || sContext == null) {
            sInstance = new LicenseController(context);
        }
        return sInstance;
    }



    /**
     * Starts the antivirus database update when premium features are allowed and
     * isFirstDatabaseUpdate returns false, and stops it otherwise; it reads through sInstance,
     * which under getInstance is this same object.
     */
    public final void updateDatabaseForLicense() {
        License license = sInstance.getLicense();
        if (sInstance.allowPremiumFeatures()
                && !AntivirusPreferencesHelper.getInstance(sContext).isFirstDatabaseUpdate()) {
            Log.i("checkLicense", "type=" + license.getType());
            AntiVirusDatabaseController.getInstance(sContext).startDatabaseUpdate(true);
        } else {
            AntiVirusDatabaseController.getInstance(sContext).stopDatabaseUpdate();
        }
    }

    public Activation activate(Order order) {
        Timber.d("LicenseController activation with order: " + order);
        Activation activation;
        // An order without an id never reaches the network; a local Activation with status 400 is
        // built instead, and the code below treats it as a failure.
        if (order != null && !TextUtils.isEmpty(order.getOrderId())) {
            activation = mNetworkApi.activate(order);
        } else {
            activation = new Activation();
            activation.setStatusCode(400);
        }
        int responseCode = activation.getStatusCode();
        // Cleared before the result is checked, so any code other than 0 or 10 leaves no license
        // behind.
        mLicense = null;
        // Code 0 creates a premium license (type 0) and code 10 a trial (type 1); both start with
        // expiration 0 and the server's time, and the real expiration arrives later with a status
        // check.
        if (responseCode == 0) {
            mLicense = new License(0, activation.getSerialNumber(), 0,
                    activation.getServerTime());
        } else if (responseCode == 10) {
            mLicense = new License(0, activation.getSerialNumber(), 1,
                    activation.getServerTime());
        }

        // Only a successful activation is saved, together with the order id; reading order here is
        // sound because a non-null license means the order passed the id check above.
        if (mLicense != null) {
            mLicensePreferencesHelper.saveLicense(mLicense);
            mLicensePreferencesHelper.setProductOrderId(order.getOrderId());
        }
        Timber.d("LicenseController activation ->: " + activation);
        return activation;
    }

    public void addSkuDetails(SkuDetails product) {
        mSkuDetails.add(product);
    }

    /**
     * Premium features are blocked only for type 2, which updateLicenseStatus assigns to every
     * status code other than 0 and 10; with no license at all they are allowed.
     */
    public boolean allowPremiumFeatures() {
        if(mLicense == null) {
            return true;

        } else {
            return mLicense.getType() != 2;
        }
    }

    /**
     * Every call builds the same PendingIntent (same request code, FLAG_UPDATE_CURRENT), so the
     * repeating alarm replaces the previous one instead of adding another.
     */
    public final void scheduleLicenseAlarm(long firstCheck, long interval) {
        Intent startService = new Intent(sContext, LicenseStatusCheckService.class);
        PendingIntent pendingIntent = PendingIntent.getService(sContext,
                R.id.license_status_check_scheduler, startService, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP,  System.currentTimeMillis() + Long.MAX_VALUE, pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstCheck, interval, pendingIntent);
        // Stores the start time and interval so that scheduleLicenseCheck can restore the same
        // schedule later.
        mLicensePreferencesHelper.setLicenceSchedule(firstCheck, interval);
        Date date = new Date(firstCheck);
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        LogController.log("The license will be check on " + format.format(date));
    }

    public String getExpiringLicenseWarningMessage() {
        String message = null;
        // Returns null when there is no license or its expiration is 0 or less; this covers
        // freshly activated licenses and responses without an expiration date.
        if (mLicense != null && mLicense.getExpirationDate() > 0) {
            float remainingTime = getRemainingDaysBeforeExpiration();

            // Example: 10.5 remaining days skips this branch and gets the ten-day message; 2.5
            // days gets the generic message with (int) 2.5 = 2; 0.4 days counts as expiring today;
            // -0.2 days is already expired.
            if (remainingTime >= 11) { // 11 days
                message = sContext.getResources().getString(R.string.license_expires_in_generic_day,
                        sContext.getString(R.string.brand_name),
                        (int)remainingTime);
            } else if (remainingTime >= 10) { // 10 days <= t < 11 days
                message = sContext.getResources().getString(R.string.license_expire_10_days_message,
                        sContext.getString(R.string.brand_name));
            } else if (remainingTime > 1) { // 1 day < t < 10 day
                message = sContext.getResources().getString(R.string.license_expires_in_generic_day,
                        sContext.getString(R.string.brand_name),
                        (int)remainingTime);
            } else if (remainingTime >= 0) { // 0 days <= t <= 1 day
                message = sContext.getResources().getString(R.string.license_expire_today,
                        sContext.getString(R.string.brand_name));
            } else {
                message = sContext.getResources().getString(R.string.license_expired_already,
                        sContext.getString(R.string.brand_name));
            }
        }
        return message;
    }

    public License getLicense() {
        return mLicense;
    }

    /**
     * With no serial number, code 5 is set locally and the server is not contacted;
     * updateLicenseStatus treats that code as a failed check and retries.
     */
    public LicenseStatusResponse getLicenseStatus() {
        LicenseStatusResponse license = new LicenseStatusResponse();
        String androidId = Settings.Secure.getString(sContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (mLicense == null || TextUtils.isEmpty(mLicense.getSerialNumber())) {
            license.setStatusCode(5);
        } else {
            // Sends the serial number, the device's ANDROID_ID and the package name, together with
            // two fixed strings that are passed on unchanged.
            LicenseStatusRequest request = new LicenseStatusRequest(mLicense.getSerialNumber(),
                    androidId, "3", "1.0.36", sContext.getPackageName());
            license = mNetworkApi.getLicenseStatus(request);
        }
        return license;
    }

    public Uri getLicenseUpgradeUri() {
        // Inserts the serial number into the url_upgrade_license format string; returns null when
        // there is no license.
        if (mLicense != null) {
            return Uri.parse(sContext.getString(R.string.url_upgrade_license, mLicense.getSerialNumber()));
        }
        return null;
    }

    /**
     * When a source is unavailable, its field on the returned Order stays unset and the call still
     * succeeds.
     */
    public Order getOrderData() {
        Order order = new Order();

        try {
            PackageInfo packageInfo = sContext.getPackageManager()
                    .getPackageInfo(sContext.getPackageName(), 0);
            order.setAppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing, the app version stays unset
        }

        TelephonyManager telephonyManager = (TelephonyManager)
                sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service may be missing; in that case all carrier fields stay unset.
        if (telephonyManager != null) {
            String networkOperator = telephonyManager.getNetworkOperator();
            String networkOperatorName = telephonyManager.getNetworkOperatorName();
            String simCarrierName = telephonyManager.getSimOperatorName();

            // The operator string is a three-digit MCC followed by the MNC, so "310260" gives mcc
            // 310 and mnc 260. Strings of three characters or fewer are skipped, and a non-numeric
            // part is logged and leaves both fields unset.
            if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 3) {
                try {
                    int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    int mnc = Integer.parseInt(networkOperator.substring(3));
                    order.setMcc(mcc);
                    order.setMnc(mnc);
                } catch (NumberFormatException e) {
                    LogController.loge("[networkOperator] " + networkOperator);
                }
            }

            if (!TextUtils.isEmpty(networkOperatorName)) {
                order.setCarrierName(networkOperatorName);
            }

            if (!TextUtils.isEmpty(simCarrierName)) {
                order.setSimCarrierName(simCarrierName);
            }
        }

        return order;
    }

    public String getPayload() {
        return mPayload;
    }

    public Purchase getPurchasesProduct() {
        return mPurchasesProduct;
    }

    /**
     * Returns fractional days from the last server time to expiration, measured against the
     * server's clock and not the device's. Example: 216,000,000 ms / 86,400,000 ms per day = 2.5.
     * The value is negative after expiry, and mLicense must not be null.
     */
    public float getRemainingDaysBeforeExpiration() {
        return (mLicense.getExpirationDate() - mLicense.getLastServerTimeRequest()) / (1000f * 60 * 60 * 24);
    }

    public int getSelectedSkuPosition() {
        return mSelectedSkuPosition;
    }

    public SkuDetails getSkuDetailSelected() {
        return mSkuDetails.get(mSelectedSkuPosition);
    }

    public ArrayList<SkuDetails> getSkuDetails() {
        return mSkuDetails;
    }

    /**
     * True once a license with a serial number exists; unlike isUserRegistered, it makes no
     * network call.
     */
    public boolean isLicenseReadyForPush() {
        return mLicense != null && !TextUtils.isEmpty(mLicense.getSerialNumber());
    }

    /**
     * Asks the server whether a user is registered for this serial number; returns false without
     * contacting it when no serial is known.
     */
    public boolean isUserRegistered() {
        if (mLicense != null && !TextUtils.isEmpty(mLicense.getSerialNumber())) {
            return mNetworkApi.isUserRegistered(mLicense.getSerialNumber());
        }
        return false;
    }

    /**
     * Builds the registration from the serial number, the push token and two fixed integers;
     * mLicense must be set, which callers can check with isLicenseReadyForPush.
     */
    public boolean registerPushClient(String pushToken) {
        RegisterPush push = new RegisterPush(
                mLicense.getSerialNumber(),
                0,
                pushToken,
                1);
        return mNetworkApi.registerPushClientOnServer(push);
    }

    public RegisterUserResponse registerUser() {

        RegisterUserResponse registerUserResponse = new RegisterUserResponse();
        // Without a serial number, the empty RegisterUserResponse made above is returned and no
        // request is sent.
        if (mLicense != null && !TextUtils.isEmpty(mLicense.getSerialNumber())) {
            String licenseId = mLicense.getSerialNumber();
            String androidId = Settings.Secure.getString(sContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String eMail = AntiThiefPreferencesHelper.getInstance(sContext).getEmail();
            String name = AntiThiefPreferencesHelper.getInstance(sContext).getName();
            String password = AntiThiefPreferencesHelper.getInstance(sContext).getPassword();
            // The stored password is cleared right after it is read and before the request goes
            // out, so it is gone from preferences whatever the server answers.
            AntiThiefPreferencesHelper.getInstance(sContext).clearPassword();
            RegisterUserRequest request = new RegisterUserRequest(licenseId, androidId, eMail, name, password);
            registerUserResponse = mNetworkApi.registerUser(request);
        } else {
            Timber.d("registerUser: something went wrong...");
        }
        return registerUserResponse;
    }

    /**
     * Empties the list but leaves mSelectedSkuPosition unchanged.
     */
    public void resetSkus() {
        mSkuDetails.clear();
    }

    /**
     * Rebuilds mLicense from preferences, including its display flags and custom text, then
     * restores the status-check alarm and the expiry reminder; does nothing when no serial number
     * was saved.
     */
    public void scheduleLicenceUpdate() {
        String licenseNumber = mLicensePreferencesHelper.getLicenceSerialNumber();
        if (licenseNumber != null) {
            long expireDate = mLicensePreferencesHelper.getLicenceExpirationDate();
            int licenceType = mLicensePreferencesHelper.getLicenceType();
            long serverTime = mLicensePreferencesHelper.getLastServerTime();
            mLicense = new License(expireDate, licenseNumber, licenceType, serverTime);
            mLicense.setCustomLicenseText(mLicensePreferencesHelper.getCustomLicenseText());
            mLicense.setShowButton(mLicensePreferencesHelper.isShowButton());
            mLicense.setShowDate(mLicensePreferencesHelper.isShowDate());
            scheduleLicenseCheck();
            scheduleLicenseUpgradeReminder();
        }
    }

    public void scheduleLicenseCheck() {
        scheduleLicenseAlarm(mLicensePreferencesHelper.getNextCheckAt(),
                mLicensePreferencesHelper.getCheckInterval());
    }

    public void scheduleLicenseUpgradeReminder() {
        // Reminders are set only for trial licenses (type 1) with a known expiration.
        if (mLicense != null && mLicense.getType() == 1 &&
                mLicense.getExpirationDate() > 0) {
            float remainingTime = getRemainingDaysBeforeExpiration();

            Intent startService = new Intent(sContext,
                    LicenseReminderReceiver.class);
            // FLAG_CANCEL_CURRENT drops any earlier reminder intent, so only the newest schedule
            // stays active.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext,
                    R.id.license_upgrade_reminder_scheduler, startService,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
            long firstCheck = System.currentTimeMillis();
            // The alarm fires ten days before expiry while at least ten days remain, and one day
            // before otherwise. Example: 15 remaining days set it 5 days from now, and 3 days set
            // it 2 days from now. With less than one day left the time lies in the past; once
            // expired, no alarm is set, but the log line still runs with the current time.
            if (remainingTime >= 10) {
                firstCheck += mLicense.getExpirationDate() -
                        mLicense.getLastServerTimeRequest() - 10 * 24 * 60 * 60 * 1000; // 10 days
                alarmManager.set(AlarmManager.RTC_WAKEUP, firstCheck, pendingIntent);
            } else if (remainingTime >= 0) {
                firstCheck += mLicense.getExpirationDate() -
                        mLicense.getLastServerTimeRequest() - 24 * 60 * 60 * 1000; // 1 days
                alarmManager.set(AlarmManager.RTC_WAKEUP, firstCheck, pendingIntent);
            }

            Date date = new Date(firstCheck);
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            LogController.log("App will remind you about your expiration licence at " + format.format(date));
        }
    }

    public void setInAppProduct(Purchase product) {
        mPurchasesProduct = product;
    }

    public void setPayload(String payload) {
        mPayload = payload;
    }

    public void setSelectedSkuPosition(int position) {
        mSelectedSkuPosition = position;
    }

    @Override
    public String toString() {
        return "LicenseController{" +
                "mLicensePreferencesHelper=" + mLicensePreferencesHelper +
                ", mLicense=" + mLicense +
                ", mNetworkApi=" + mNetworkApi +
                ", mPurchasesProduct=" + mPurchasesProduct +
                ", mSkuDetails=" + mSkuDetails +
                ", mSelectedSkuPosition=" + mSelectedSkuPosition +
                ", mPayload='" + mPayload + '\'' +
                '}';
    }

    /**
     * Codes 200, 5, 100 and 500 count as a failed check; any other code is an answer that rewrites
     * the license, and that path needs mLicense to be non-null.
     */
    public void updateLicenseStatus(LicenseStatusResponse response) {
        if (response.getStatusCode() == 200 ||
                response.getStatusCode() == 5 ||
                response.getStatusCode() == 100 ||
                response.getStatusCode() == 500) {
            // Status check failed: retry later

            int failedCount =mLicensePreferencesHelper.getRetryNumber();
            // Up to 24 failures in a row each set a new check 90 minutes (5,400,000 ms) ahead,
            // about 36 hours in all. After that no new alarm is set here, and only a later
            // successful response resets the counter.
            if (failedCount < 24) {
                mLicensePreferencesHelper.retryFailed();
                long nexCheckAt = System.currentTimeMillis() + 90 * 60 * 1000;
                scheduleLicenseAlarm(nexCheckAt, 90 * 60 * 1000); // 90 minutes
            }
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            LogController.log("Fetch licence failed with response: "+ response.getStatusCode()
                    +" at "+ format.format(System.currentTimeMillis()));
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                long time;

                // An empty expiration date stores 0, so getExpiringLicenseWarningMessage returns
                // null and no upgrade reminder is set. Otherwise the yyyyMMddHHmmss text is parsed
                // in the device's default time zone.
                if (TextUtils.isEmpty(response.getExpirationDate())) {
                    mLicense.setExpirationDate(0);
                    time = (new Date(0)).getTime();
                } else {
                    time = format.parse(response.getExpirationDate()).getTime();
                    mLicense.setExpirationDate(time);
                }
                // Maps status codes to license types: 0 is premium, 10 is trial, and any other
                // code becomes type 2, which makes allowPremiumFeatures return false.
                switch (response.getStatusCode()) {
                    case 0: // premium license
                        mLicense.setType(0);
                        break;
                    case 10: // trial license
                        mLicense.setType(1);
                        break;
                    default: // expired license
                        mLicense.setType(2);
                }
                // Any value other than "false", in any letter case, turns the flag on.
                mLicense.setShowButton(!response.getShowButton().equalsIgnoreCase("false"));
                mLicense.setShowDate(!response.getShowDate().equalsIgnoreCase("false"));
                mLicense.setCustomLicenseText(response.getCustomLicenseText());
                mLicense.setStatus(response.getStatusCode());
                mLicense.setLastServerTimeRequest(response.getServerTime());

                mLicensePreferencesHelper.saveLicense(mLicense);
                // After a successful check the next one comes 24 hours (86,400,000 ms) from now
                // and repeats daily, and the retry counter starts over.
                scheduleLicenseAlarm(System.currentTimeMillis() + 24 * 60 * 60 * 1000,
                        24 * 60 * 60 * 1000); // 1 day
                scheduleLicenseUpgradeReminder();
                mLicensePreferencesHelper.resetRetry();
                Date date = new Date(time);
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                LogController.log("The license will expire on " + format2.format(date) +
                        " with status " + response.getStatusCode());
                // Runs after the save, so the database decision uses the new license type.
                updateDatabaseForLicense();

            } catch (ParseException e) {
                // A malformed expiration date is rethrown as an unchecked exception before any
                // license field is changed or saved.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Applies a status response like updateLicenseStatus, but sets no alarm or reminder and leaves
     * the retry counter alone. Code 5 is not in the failure list here, so a response with code 5
     * goes to the update branch and marks the license as type 2.
     */
    public void updateLicenseStatusWithoutScheduling(LicenseStatusResponse response) {
        if (response.getStatusCode() == 200 ||
                response.getStatusCode() == 100 ||
                response.getStatusCode() == 500) {
            // Status check failed

            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            LogController.log("Fetch licence failed with response: "+ response.getStatusCode()
                    +" at "+ format.format(System.currentTimeMillis()));
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                long time;

                if (TextUtils.isEmpty(response.getExpirationDate())) {
                    mLicense.setExpirationDate(0);
                    time = (new Date(0)).getTime();
                } else {
                    time = format.parse(response.getExpirationDate()).getTime();
                    mLicense.setExpirationDate(time);
                }
                switch (response.getStatusCode()) {
                    case 0: // premium license
                        mLicense.setType(0);
                        break;
                    case 10: // trial license
                        mLicense.setType(1);
                        break;
                    default: // expired license
                        mLicense.setType(2);
                }
                mLicense.setShowButton(!response.getShowButton().equalsIgnoreCase("false"));
                mLicense.setShowDate(!response.getShowDate().equalsIgnoreCase("false"));
                mLicense.setCustomLicenseText(response.getCustomLicenseText());
                mLicense.setStatus(response.getStatusCode());
                mLicense.setLastServerTimeRequest(response.getServerTime());

                mLicensePreferencesHelper.saveLicense(mLicense);
                Date date = new Date(time);
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                LogController.log("The license will expire on " + format2.format(date) +
                        " with status " + response.getStatusCode());
                updateDatabaseForLicense();

            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
