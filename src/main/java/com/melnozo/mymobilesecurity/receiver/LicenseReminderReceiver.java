/*
 * Posts a license-expiry notification when ten or fewer days remain, e.g. 10.0 or 3.5 days notify
 * and 10.5 does not; a negative count also notifies.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.controller.LicenseController;
import com.melnozo.mymobilesecurity.controller.NotificationController;

public class LicenseReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        float days = LicenseController.getInstance(context).getRemainingDaysBeforeExpiration();
        if (days <= 10) {
            NotificationController.getInstance(context).displayLicenseToExpire();
        }
    }
}
