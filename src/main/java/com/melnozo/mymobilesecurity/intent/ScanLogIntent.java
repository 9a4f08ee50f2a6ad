/*
 * Explicit intent that opens the scan log activity; it carries no extras.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.ScanLogActivity;

public class ScanLogIntent extends Intent {

    public ScanLogIntent(Context context) {
        super(context, ScanLogActivity.class);
    }
}
