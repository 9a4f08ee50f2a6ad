package com.melnozo.mymobilesecurity.controller;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.telnolin.android.privacycontrol.IkarusPrivacyRatingThresholds;
import com.telnolin.android.theftprotection.IkarusAlarm;
import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.telnolin.android.theftprotection.IkarusDeviceLockerPassword;
import com.telnolin.android.theftprotection.IkarusDeviceWiper;
import com.telnolin.android.theftprotection.IkarusNotDeviceAdministratorException;
import com.telnolin.android.theftprotection.IkarusSimChangeDetector;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandAlarm;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandLocate;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandLock;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommandWipe;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControl;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControlNotInitializedException;
import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteControlWrongPasswordHandler;
import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.activity.DeviceLockerInformationActivity;
import com.melnozo.mymobilesecurity.loader.PushResponseLoader;
import com.melnozo.mymobilesecurity.loader.SimChangeReportLoader;
import com.melnozo.mymobilesecurity.model.PushResponse;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.push.MyFcmListenerService;
import com.melnozo.mymobilesecurity.receiver.MMSDeviceLockReceiver;
import com.melnozo.mymobilesecurity.service.AntiTheftService;
import com.melnozo.mymobilesecurity.utils.Helper;

import timber.log.Timber;

/**
 * Process-wide singleton. The context is static and shared with the static getters and every
 * instance method.
 */
public class AntiTheftController {

    public static final String REMOTE_COMMAND_LOCATE = "locate";
    public static final String REMOTE_COMMAND_DELETE = "delete";
    public static final String REMOTE_COMMAND_LOCK = "lock";
    public static final String REMOTE_COMMAND_ALARM = "alarm";
    public static final String REMOTE_COMMAND_RESET = "reset";

    public static AntiTheftController antiTheftController;
    public static Context context;
    public AntiThiefPreferencesHelper antiThiefPreferences;
    public DevicePolicyManager devicePolicyManager;
    public MMSDeviceLockReceiver lockReceiver;
    public boolean initialized = false;
    public static String pushToken;

    /**
     * Constructor
     *
     * @param context context
     */
    public AntiTheftController(final Context context) {
        // Overwrites the shared static context for every caller, including getDangerous and
        // getSafe.
        AntiTheftController.context = context;
        antiThiefPreferences = AntiThiefPreferencesHelper.getInstance(context);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static double getDangerous() {
        // Needs getInstance to have run first, since it reads the static context set by the
        // constructor.
        return IkarusPrivacyRatingThresholds.getDangerous(context);
    }

    /**
     * Get instance of anti theft controller
     *
     * @param context context
     * @return instance of this controller
     */
    public static AntiTheftController getInstance(final Context context) {
        // A new instance is built only when none exists or the static context was cleared. Later
        // calls ignore their context argument.
        if (antiTheftController == null || AntiTheftController.context == null) {
            antiTheftController = new AntiTheftController(context);
        }
        return antiTheftController;
    }

    public static double getSafe() {
        return IkarusPrivacyRatingThresholds.getSafe(context);
    }

    /**
     * Add an alarm command
     */
    public final void addAlarmCommand() {
        String alarmOnPhoneSucc = AntiTheftController.context.getString(R.string.command_alarm_success);
        String alarmOnPhoneFailed = AntiTheftController.context.getString(R.string.command_alarm_failed);
        IkarusRemoteCommandAlarm cmd = new IkarusRemoteCommandAlarm("mp3/alarm.mp3", alarmOnPhoneSucc, alarmOnPhoneFailed);
        IkarusRemoteControl.addCommand(REMOTE_COMMAND_ALARM, cmd);
        // Each command is also registered under the name Helper.capitalizeString returns, so both
        // names map to the same command object. The alarm sound is played from mp3/alarm.mp3.
        IkarusRemoteControl.addCommand(Helper.capitalizeString(REMOTE_COMMAND_ALARM), cmd);
    }

    /**
     * Add a locate command
     */
    public final void addLocateCommand() {
        String locateSucc = AntiTheftController.context.getString(R.string.command_locate_success);
        String locateFailed = AntiTheftController.context.getString(R.string.command_locate_failed);
        IkarusRemoteCommandLocate cmd = new IkarusRemoteCommandLocate(locateSucc, locateFailed);
        IkarusRemoteControl.addCommand(REMOTE_COMMAND_LOCATE, cmd);
        IkarusRemoteControl.addCommand(Helper.capitalizeString(REMOTE_COMMAND_LOCATE), cmd);
    }

    /**
     * Add a lock command
     */
    public final void addLockCommand() {
        String lockDevSucc = AntiTheftController.context.getString(R.string.command_lock_success);
        String lockDevFailed = AntiTheftController.context.getString(R.string.command_lock_failed);
        IkarusRemoteCommandLock lockDev = new IkarusRemoteCommandLock(lockDevSucc, lockDevFailed);
        IkarusRemoteControl.addCommand(REMOTE_COMMAND_LOCK, lockDev);
        IkarusRemoteControl.addCommand(Helper.capitalizeString(REMOTE_COMMAND_LOCK), lockDev);
    }

    /**
     * Add a wipe command
     */
    public final void addWipeCommand() {
        String wipeSucc = AntiTheftController.context.getString(R.string.command_wipe_success);
        String wipeFailed = AntiTheftController.context.getString(R.string.command_wipe_failed);
        IkarusRemoteCommandWipe cmd = new IkarusRemoteCommandWipe(wipeSucc, wipeFailed);
        IkarusRemoteControl.addCommand(REMOTE_COMMAND_DELETE, cmd);
        IkarusRemoteControl.addCommand(Helper.capitalizeString(REMOTE_COMMAND_DELETE), cmd);
    }

    /**
     * Check if given password is correct
     *
     * @param password password to check
     * @return value from IkarusDeviceLockerPassword.equalsSavedPassword(), true in case it is correct and false otherwise
     */
    public boolean checkPassword(final String password) {
        return IkarusDeviceLockerPassword.equalsSavedPassword(AntiTheftController.context, password);
    }

    /**
     * Send result to backend
     *
     * @param pushToken token of the push command
     * @param action    push action code
     * @param replyCode reply code
     */
    public final void reportPushResult(final String pushToken, final int action, final int replyCode) {
        new PushResponseLoader(context, pushToken, action, replyCode).startLoading();
    }

    /**
     * Enable or disable the remote control module.
     *
     * @param enabled <code>true</code> if the remote control module should be enabled, <code>false</code> otherwise
     */
    public void enableRemoteControl(final boolean enabled) {
        // Commands are re-added when enabled and removed by class when disabled. The preference
        // and notification refresh run in both branches.
        if (enabled) {
            addLocateCommand();
            addWipeCommand();
            addLockCommand();
            addAlarmCommand();
        } else {
            try {
                IkarusRemoteControl.removeCommands(IkarusRemoteCommandLocate.class);
                IkarusRemoteControl.removeCommands(IkarusRemoteCommandLock.class);
                IkarusRemoteControl.removeCommands(IkarusRemoteCommandAlarm.class);
                IkarusRemoteControl.removeCommands(IkarusRemoteCommandWipe.class);
            } catch (IkarusRemoteControlNotInitializedException e) {
                // Not important.
            }
        }
        antiThiefPreferences.enableRemoteControl(enabled);
        NotificationController.getInstance(AntiTheftController.context).refreshNotificationStatus();
    }

    /**
     * Get current device administrator object
     *
     * @param activity current activity object
     * @return device administrator object
     */
    public DeviceAdmin getDeviceAdministrator(final Activity activity) {
        return new DeviceAdmin(activity);
    }

    /**
     * Check if App has password to unlock de device
     *
     * @return Value from bool function IkarusDeviceLockerPassword.isPasswordSaved(), true if it exists and false otherwise
     */
    public boolean hasPassword() {
        return IkarusDeviceLockerPassword.isPasswordSaved(AntiTheftController.context);
    }

    /**
     * Initialize anti theft controller
     */
    public void initialize() {
        // Does nothing before the EULA is accepted, so a later call is needed once it is.
        if (!LicensePreferencesHelper.getInstance(context).isEULAAccepted()) {
            return;
        }

        // The initialized flag stops the modules and commands from being registered twice in this
        // instance.
        if (!initialized) {
            IkarusRemoteControl.initialize(context);
            IkarusDeviceLocker.initialize(context, DeviceLockerInformationActivity.class);
            IkarusSimChangeDetector.initialize(context);
            // The remote control message separator is "*".
            IkarusRemoteControl.setMessageSeparator(context, "*");
            // If remote commands are off here, no commands are added, but initialized is still
            // set. Enabling them later must go through enableRemoteControl.
            if (antiThiefPreferences.isRemoteCommandEnabled()) {
                IkarusRemoteControl.setWrongPasswordHandler(new IkarusRemoteControlWrongPasswordHandler() {

                    @Override
                    public void onWrongPassword(final Context context,
                                                final String command, final String address, final String triedPassword) {
                        LogController.log("Wrong password " + command + " "
                                + address + " " + triedPassword);
                    }
                });
                addLocateCommand();
                addWipeCommand();
                addLockCommand();
                addAlarmCommand();
            }
            initialized = true;
        }
    }

    /**
     * Lock device controller
     *
     * @param pushToken token of the push command
     * @return string with status: FAILED if command fails
     */
    public String lockDevice(final String pushToken) {
        Timber.d("Starting Lock");

        // Stored statically so that unlock, stopAlarm and failure reports refer to the command
        // that started the lock.
        AntiTheftController.pushToken = pushToken;
        if (antiThiefPreferences.isRemoteCommandEnabled()) {
            try {
                // The locker is called only below Android O. From O on, this path returns "OK"
                // without calling it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    IkarusDeviceLocker.lock();
                    antiThiefPreferences.enableLock(true);
                }

            } catch (IkarusNotDeviceAdministratorException e) {
                // A failed lock reports action 2 with reply code 8003. lockDeviceWithoutResult
                // uses 3 with the same code.
                reportPushResult(AntiTheftController.pushToken, MyFcmListenerService.ACTION_LOCK_DEVICE, PushResponse.PUSH_ACTION_NOT_COMPLETED);
                e.printStackTrace();
                return "FAILED";
            }
        }
        return "OK";
    }

    /**
     * Lock device without report result
     *
     * @param shouldReportToBackend report result to backend
     */
    public void lockDeviceWithoutResult(final boolean shouldReportToBackend) {
        if (antiThiefPreferences.isRemoteCommandEnabled()) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    IkarusDeviceLocker.lock();
                    antiThiefPreferences.enableLock(true);
                }

            } catch (IkarusNotDeviceAdministratorException e) {
                // Failures are reported only when asked, against the last stored push token.
                if (shouldReportToBackend) {
                reportPushResult(AntiTheftController.pushToken, MyFcmListenerService.ACTION_ALARM, PushResponse.PUSH_ACTION_NOT_COMPLETED);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Report to backend sim change
     *
     * @param serialNumber    license serial number
     * @param name            owner's name
     * @param reportingNumber number the change is reported to
     */
    public void reportSIMChange(final String serialNumber, final String name, final String reportingNumber) {
        new SimChangeReportLoader(context, serialNumber, name, reportingNumber).startLoading();
    }

    /**
     * Reset password
     *
     * @param newPassword reset with new password value
     */
    public void resetPassword(final String newPassword) {
        antiThiefPreferences.enableReset(true);

        // The old password is cleared before the new one is saved.
        IkarusDeviceLockerPassword.clearPassword(AntiTheftController.context);
        IkarusDeviceLockerPassword.savePassword(AntiTheftController.context, newPassword);
        // The system-level reset runs only below N and only while the app is device administrator.
        // The user must enter the new password.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(AntiTheftController.context)) {
                devicePolicyManager.resetPassword(newPassword, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            }
        }
    }

    /**
     * Store password
     *
     * @param password password to save
     */
    public void savePassword(final String password) {
        IkarusDeviceLockerPassword.savePassword(AntiTheftController.context, password);
    }

    /**
     * Start alarm action and lock device
     *
     * @param pushToken token of the push command
     */
    public void startAlarmAndLock(final String pushToken) {
        if (!antiThiefPreferences.isRemoteCommandEnabled()) {
            return;
        }

        // Set before locking so a lock failure is reported under this command.
        AntiTheftController.pushToken = pushToken;
        antiThiefPreferences.enableAlarm(true);

        lockDeviceWithoutResult(true);
        Timber.d("Starting Alarm!");
        // One receiver is kept and registered again on each call, so one unregister drops it.
        if (this.lockReceiver == null) {
            this.lockReceiver = new MMSDeviceLockReceiver();
        }

        Intent lockService = new Intent(context, AntiTheftService.class);
        lockService.setAction("START");
        // ContextCompat uses startForegroundService from O on, so AntiTheftService must enter the
        // foreground after receiving START.
        ContextCompat.startForegroundService(context, lockService);
        // Listens for ACTION_USER_PRESENT until stopAlarm or unlock unregisters it.
        context.registerReceiver(lockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        IkarusAlarm.startAlarm(context, "mp3/alarm.mp3");

    }

    /**
     * Stop alarm
     */
    public void stopAlarm() {
        if (!antiThiefPreferences.isRemoteCommandEnabled()) {
            return;
        }
        Timber.d("Stopping Alarm!");
        // Stops the sound first, then the service, then drops the user-present receiver.
        IkarusAlarm.stopAlarm(AntiTheftController.context);
        Intent lockService = new Intent(AntiTheftController.context, AntiTheftService.class);
        lockService.setAction("STOP");
        AntiTheftController.context.startService(lockService);

        if (lockReceiver != null) {
            try {
                AntiTheftController.context.unregisterReceiver(lockReceiver);
            } catch (Exception e) {
                // Not important.  Catch must be done because unregisterReceiver throws an exception
                // if there is no previous registered recevier.
            }
        }

        try {
            // Below O, the device password is reset to empty with no flags, and any exception is
            // only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                devicePolicyManager.resetPassword("", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stopping the alarm reports action 3 and unlocking reports action 2, both under reply
        // code 8002.
        reportPushResult(pushToken, MyFcmListenerService.ACTION_ALARM, PushResponse.PUSH_ACTION_DEACTIVATED);
    }

    /**
     * Unlock locked device
     */
    public void unlock() {
        if (!antiThiefPreferences.isRemoteCommandEnabled()) {
            return;
        }
        Intent lockService = new Intent(AntiTheftController.context, AntiTheftService.class);
        lockService.setAction("STOP");
        AntiTheftController.context.startService(lockService);

        if (lockReceiver != null) {
            try {
                AntiTheftController.context.unregisterReceiver(lockReceiver);
            } catch (Exception e) {
                // Not important.  Catch must be done because unregisterReceiver throws an exception
                // if there is no previous registered receiver.
            }
        }
        try {
            // Unlock errors are only logged, so the result below is sent even if unlocking threw.
            IkarusDeviceLocker.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportPushResult(pushToken, MyFcmListenerService.ACTION_LOCK_DEVICE, PushResponse.PUSH_ACTION_DEACTIVATED);
    }

    /**
     * Check if given password is correct
     *
     * @param password given password
     * @return value from IkarusDeviceLockerPassword.equalsSavedPassword(), true in case it is
     * correct and false otherwise.
     */
    public boolean verifyPassword(final String password) {
        return IkarusDeviceLockerPassword.equalsSavedPassword(AntiTheftController.context, password);
    }

    /**
     * Wipe phone data
     *
     * @return string with result, FAILED in case data wipe fails and OK otherwise
     */
    public String wipePhoneData() {
        // When remote commands are disabled, nothing is wiped and "OK" is returned.
        if (antiThiefPreferences.isRemoteCommandEnabled()) {
            try {
                // Scope.EVERYTHING wipes all data. Without device administrator rights the call
                // throws and "FAILED" is returned.
                IkarusDeviceWiper.wipeDevice(AntiTheftController.context, IkarusDeviceWiper.Scope.EVERYTHING);
            } catch (IkarusNotDeviceAdministratorException e) {
                e.printStackTrace();
                return "FAILED";
            }
        }
        return "OK";
    }
}
