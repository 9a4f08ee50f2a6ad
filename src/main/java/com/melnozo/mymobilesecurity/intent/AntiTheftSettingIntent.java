/*
 * Explicit intent that opens the anti-theft login activity; it adds no extras, so callers only
 * need a context.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.AntiTheftLoginActivity;

public class AntiTheftSettingIntent extends Intent {

    public AntiTheftSettingIntent(Context context) {
        super(context, AntiTheftLoginActivity.class);
    }

}
