/*
 * Explicit intent that opens the antivirus scan-option activity, carrying no extras; only a
 * context is needed.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.AntiVirusScanOptionActivity;

public class DetailedScanIntent extends Intent {
    public DetailedScanIntent(Context context) {
        super(context,AntiVirusScanOptionActivity.class);

    }
}
