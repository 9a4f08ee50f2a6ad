/*
 * Deprecated receiver for the send result of a SIM-change SMS, read with getResultCode. Four
 * SmsManager error codes schedule SimChangeReceiver to run again, and every result, success or
 * not, is written to the log.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.controller.LogController;

@Deprecated
public class SimChangeSMSStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getResultCode() == SmsManager.RESULT_ERROR_NO_SERVICE ||
                getResultCode() == SmsManager.RESULT_ERROR_GENERIC_FAILURE ||
                getResultCode() == SmsManager.RESULT_ERROR_RADIO_OFF ||
                getResultCode() == SmsManager.RESULT_ERROR_NULL_PDU) {

            // FLAG_CANCEL_CURRENT with the fixed request code cancels any earlier pending retry,
            // so repeated failures leave one live alarm; RTC_WAKEUP at now plus 60 * 1000 ms fires
            // one minute later and can wake the device.
            PendingIntent pintent = PendingIntent.getBroadcast(context, R.id.sim_change_report_scheduler, new Intent(context, SimChangeReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, pintent);

        }

        // Codes not listed, including other SmsManager errors, are logged as an unspecified
        // failure and are not retried.
        switch (getResultCode()) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                LogController.log("Attempt to report Sim Change failed because Generic failure ");
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                LogController.log("Attempt to report Sim Change failed because No Service ");
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                LogController.log("Attempt to report Sim Change failed because Null PDU ");
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                LogController.log("Attempt to report Sim Change failed because Radio off ");
                break;

            case Activity.RESULT_OK:
                LogController.log("Attempt to report Sim Change success ");
                break;
            default:
                LogController.log("Attempt to report Sim Change failed because unspecified reason ");
                break;
        }
    }
}
