/*
 * Explicit intent that opens the app detail activity for one package, storing the package name as
 * an extra that getPackageName reads back.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.AppDetailActivity;

public class AppDetailIntent extends Intent {

    public static final String EXTRA_PACKAGE_NAME = "extra-app-package";

    public AppDetailIntent(Context context, String packageName) {
        super(context, AppDetailActivity.class);
        putExtra(EXTRA_PACKAGE_NAME, packageName);
    }

    public static String getPackageName(Intent intent) {
        // Returns null when the extra is absent.
        return intent.getStringExtra(EXTRA_PACKAGE_NAME);
    }
}
