/*
 * Deprecated receiver that asks SimChangeController to report a SIM change on every broadcast;
 * SimChangeSMSStatusReceiver schedules it again a minute after a failed SMS.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.controller.SimChangeController;

@Deprecated
public class SimChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SimChangeController simChangeReporter = SimChangeController.getInstance(context);
        simChangeReporter.reportSimChange();
    }
}
