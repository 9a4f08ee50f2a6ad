/*
 * Handles the broadcast sent after this app is replaced by a newer build. It keeps the saved
 * version code from going down. When the update comes from phase one, it turns on notifications
 * and auto-start, enables the device locker receiver if the EULA was accepted, carries over the
 * phase-one remote-control choice when a locker password is saved, and starts a license status
 * check. The application object is reinitialized between the two phase-one steps, and every
 * detected update ends with Helper.registerUserEmail.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.telnolin.android.theftprotection.IkarusDeviceLockerPassword;
import com.melnozo.mymobilesecurity.application.MyMobileSecurityApp;
import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;
import com.melnozo.mymobilesecurity.service.LicenseStatusCheckService;
import com.melnozo.mymobilesecurity.utils.Helper;
import com.melnozo.mymobilesecurity.views.NotificationViewer;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        if (isAppUpdated(context, intent)) {
            int currentVersionCode = Helper.getVersionCode(context);
            int savedVersionCode = GeneralPreferencesHelper.getInstance(context).getVersionCode();

            // Only raises the stored code, e.g. saved 40 and current 41 stores 41, while a current
            // 39 leaves 40.
            if (currentVersionCode > savedVersionCode) {
                GeneralPreferencesHelper.getInstance(context).setVersionCode(currentVersionCode);
            }

            boolean updatedFromPhaseONE = GeneralPreferencesHelper.getInstance(context).isUpdatedFromPhaseONE();
            if (updatedFromPhaseONE) {
                GeneralPreferencesHelper.getInstance(context).enableNotification(true);
                GeneralPreferencesHelper.getInstance(context).setAutoStart(true);
                LicensePreferencesHelper mLicensePreferencesHelper = LicensePreferencesHelper.getInstance(context);

                if (mLicensePreferencesHelper.isEULAAccepted()) {
                    enableDeviceLocker(context);
                }
            }


            ((MyMobileSecurityApp) context.getApplicationContext()).initIkarus();

            // Runs after the application init; remote control is enabled only when phase one had
            // it on and a locker password is saved, and it is stored as false otherwise,
            // overwriting the current setting.
            if (updatedFromPhaseONE) {
                boolean isAntiThiefRemoteControlEnabled = GeneralPreferencesHelper.getInstance(context).isRemoteCommandEnabledFromPhase1();
                Log.i("MMS", "[isAntiThiefRemoteControlEnabled]: " + isAntiThiefRemoteControlEnabled);
                Log.i("MMS", "[isPasswordSaved]: " + IkarusDeviceLockerPassword.isPasswordSaved(context));

                boolean enableRemoteControl = false;
                if (isAntiThiefRemoteControlEnabled && IkarusDeviceLockerPassword.isPasswordSaved(context)) {
                    enableRemoteControl = true;
                }

                AntiThiefPreferencesHelper.getInstance(context).enableRemoteControl(enableRemoteControl);
                // Only when enabled are the setup notification shown and the controller told;
                // false just stores the preference.
                if (enableRemoteControl) {
                    NotificationViewer.getInstance(context).showAntiTheftSetupNotification();
                    AntiTheftController.getInstance(context).enableRemoteControl(true);
                }

                //update license status
                ContextCompat.startForegroundService(context, new Intent(context, LicenseStatusCheckService.class));
            }

            // Runs on every detected update, phase one or not.
            Helper.registerUserEmail(context);
        }
    }


    /**
     * On API 12 and later, MY_PACKAGE_REPLACED alone marks an update, since the system sends it
     * only to the replaced app. Older versions need PACKAGE_ADDED whose data string equals this
     * package name and whose EXTRA_REPLACING extra is true, meaning a reinstall rather than a
     * fresh install.
     */
    public final boolean isAppUpdated(Context context, Intent intent) {
        boolean updated = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
                updated = true;
            }
        } else {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if (context.getPackageName().equals(intent.getDataString())) {
                    if (intent.getExtras().containsKey(Intent.EXTRA_REPLACING)
                            && intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false)) {
                        updated = true;
                    }
                }
            }
        }
        return updated;
    }


    /**
     * Enables the device locker receiver component.
     */
    public final void enableDeviceLocker(Context context) {
        ComponentName componentName = new ComponentName(context, IkarusDeviceLocker.Receiver.class);
        PackageManager pm = context.getPackageManager();

        // Enable device locker
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
