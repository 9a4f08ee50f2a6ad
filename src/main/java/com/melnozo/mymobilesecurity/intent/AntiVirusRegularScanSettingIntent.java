/*
 * Explicit intent that opens the regular-scan settings activity for the antivirus; it carries no
 * extras and needs only a context.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.AntiVirusRegularScanSettingActivity;

public class AntiVirusRegularScanSettingIntent extends Intent {

    public AntiVirusRegularScanSettingIntent(Context context) {
        super(context, AntiVirusRegularScanSettingActivity.class);
    }
}
