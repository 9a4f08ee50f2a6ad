/*
 * Explicit intent that opens the settings menu activity, with no extras attached.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.SettingMenuActivity;

public class SettingMenuIntent extends Intent {

    public SettingMenuIntent(Context context) {
        super(context, SettingMenuActivity.class);

    }

}
