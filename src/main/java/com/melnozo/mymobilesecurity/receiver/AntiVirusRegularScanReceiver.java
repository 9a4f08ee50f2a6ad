/*
 * Starts an automatic antivirus scan on a broadcast when the auto-start preference is set. Both
 * controllers are initialized first; the scan starts only if a virus database exists and is not
 * being updated, otherwise a preference flag records that the scan waits for the database update.
 */
package com.melnozo.mymobilesecurity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.controller.AntiVirusController;
import com.melnozo.mymobilesecurity.controller.AntiVirusDatabaseController;
import com.melnozo.mymobilesecurity.preferences.AntivirusPreferencesHelper;
import com.melnozo.mymobilesecurity.preferences.GeneralPreferencesHelper;

public class AntiVirusRegularScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean dailyScan = GeneralPreferencesHelper.getInstance(context).isAutoStart();
        boolean scanWhenCharging = GeneralPreferencesHelper.getInstance(context).isAutoStart(); // TODO change

        if (dailyScan && scanWhenCharging) {
            AntiVirusController antivirusController = AntiVirusController.getInstance(context);
            antivirusController.initialize();

            AntiVirusDatabaseController antiVirusDatabaseController = AntiVirusDatabaseController.getInstance(context);
            antiVirusDatabaseController.initialize();

            // The auto-scan flag is set before either outcome, so it stays set even when the scan
            // is deferred.
            antivirusController.setDoAutoScan(true);

            // check database status
            if (antiVirusDatabaseController.hasDatabase() && !antiVirusDatabaseController.isUpdating()) {
                antivirusController.startScan();

            } else {
                AntivirusPreferencesHelper.getInstance(context).setPauseScanForDatabaseUpdate(true);
            }
        }
    }
}
