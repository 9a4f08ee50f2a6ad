/*
 * Explicit intent that opens the report-app activity for one package; the package name goes in an
 * extra that getPackageName reads back, or null if absent.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.ReportAppActivity;

public class ReportAppIntent extends Intent{

    public static final String EXTRA_PACKAGE_NAME = "extra-app-package";

    public ReportAppIntent(Context context, String packageName) {
        super(context,ReportAppActivity.class);
        putExtra(EXTRA_PACKAGE_NAME,packageName);
    }

    public static String getPackageName(Intent intent){
        return intent.getStringExtra(EXTRA_PACKAGE_NAME);
    }
}
