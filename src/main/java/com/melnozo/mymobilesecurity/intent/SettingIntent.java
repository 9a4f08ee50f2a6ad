/*
 * Explicit intent that opens the settings activity; it carries no extras.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.SettingActivity;

public class SettingIntent extends Intent {

    public SettingIntent(Context context) {
        super(context, SettingActivity.class);
    }
}
