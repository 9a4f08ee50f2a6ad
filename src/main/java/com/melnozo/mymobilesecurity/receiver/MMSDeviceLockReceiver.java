/*
 * When the user unlocks the screen, clears any pending alarm, lock or reset state in the
 * anti-theft preferences and undoes it through AntiTheftController. Each flag is cleared before
 * its action, and both lock and reset end in unlock.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.controller.AntiTheftController;
import com.melnozo.mymobilesecurity.preferences.AntiThiefPreferencesHelper;

public class MMSDeviceLockReceiver extends BroadcastReceiver {

    public AntiThiefPreferencesHelper preferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the user-present action is handled; on any other broadcast the flags stay as they
        // are.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) { // "android.intent.action.USER_PRESENT"
            preferences = AntiThiefPreferencesHelper.getInstance(context);

            if (preferences.isAlarmEnabled()) {
                preferences.enableAlarm(false);

                AntiTheftController.getInstance(context).stopAlarm();
            }

            if (preferences.isLockEnabled()) {
                preferences.enableLock(false);
                AntiTheftController.getInstance(context).unlock();
            }
            if (preferences.isResetEnabled()) {
                preferences.enableReset(false);
                AntiTheftController.getInstance(context).unlock();
            }
        }
    }
}
