/*
 * Reacts to the screen-off broadcasts that IkarusAppBlocker.initialize registers it for. When the
 * blockAppsIfScreenIsOff setting is on and the power manager confirms the device is not
 * interactive, every app in the database is locked again. When the setting is off, only the single
 * remembered unlocked app is forgotten.
 */
package com.telnolin.android.appblocking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.telnolin.android.internal.utils.Log;

public class DeviceLockBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i("onReceive " + action);
        if (IkarusAppBlocker.blockAppsIfScreenIsOffKey.get(context)
                && action.equals(Intent.ACTION_SCREEN_OFF)) {
            // Double check
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The version check picks isInteractive on API 20 and later, and isScreenOn on older
            // releases.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                    && !powerManager.isInteractive())
                    || (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH
                    && !powerManager.isScreenOn()))
                IkarusAppBlocker.onScreenOff();
        } else if (!IkarusAppBlocker.blockAppsIfScreenIsOffKey.get(context)
                && action.equals(Intent.ACTION_SCREEN_OFF)) {
            IkarusAppBlocker.unlockedAppKey.set(context, "");
        }
    }
}
