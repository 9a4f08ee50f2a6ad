/*
 * On shutdown, sets whether the device locker receiver component is enabled and stores the
 * auto-start value in the run-manually flag. With auto-start on, the locker is enabled only if the
 * EULA was accepted; with it off, the locker is disabled. setDeviceLockerEnabled changes the
 * component state through PackageManager with DONT_KILL_APP, so the running process is not
 * stopped.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.melnozo.mymobilesecurity.controller.LogController;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.LicensePreferencesHelper;

public class PowerOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            boolean isAutoStart = GeneralPreferencesHelper.getInstance(context).isAutoStart();
            if (isAutoStart) {
                boolean eulaAccepted = LicensePreferencesHelper.getInstance(context).isEULAAccepted();
                if (eulaAccepted) {
                    setDeviceLockerEnabled(context, true);
                } else {
                    setDeviceLockerEnabled(context, false);
                }

                GeneralPreferencesHelper.getInstance(context).setAppRunManually(true);
            } else {
                setDeviceLockerEnabled(context, false);
                GeneralPreferencesHelper.getInstance(context).setAppRunManually(false);
            }

            LogController.log("[PowerOffReceiver");
        }
    }


    /**
     * Component enabled state persists in PackageManager across reboots, so the choice made here
     * holds when the device starts again.
     */
    public final void setDeviceLockerEnabled(Context context, boolean enabled) {
        ComponentName componentName = new ComponentName(context, IkarusDeviceLocker.Receiver.class);
        PackageManager pm = context.getPackageManager();
        int enabled_state;
        if (enabled) {
            enabled_state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            enabled_state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        pm.setComponentEnabledSetting(componentName, enabled_state, PackageManager.DONT_KILL_APP);
    }
}
