/*
 * Explicit intent that opens the antivirus settings activity; it has no extras, so only a context
 * is needed.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.AntiVirusSettingActivity;

public class AntiVirusSettingIntent extends Intent {

    public AntiVirusSettingIntent(Context context) {
        super(context, AntiVirusSettingActivity.class);

    }

}
