/*
 * Keeps the blocked-app database in step with the package broadcasts that
 * IkarusAppBlocker.initialize registers. onReceive sends additions to handlePackageAdded, which
 * looks up the ApplicationInfo and adds it to the database. Removals go to handlePackageRemoved,
 * which drops the entry unless EXTRA_REPLACING marks an update. Both handlers read the package
 * from the intent's data URI by removing its scheme prefix.
 */
package com.telnolin.android.appblocking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telnolin.android.internal.utils.Log;

public class PackageUpdateBroadcastReceiver extends BroadcastReceiver {

    public final void handlePackageAdded(final Context context, Intent intent) {
        if (intent.getData() != null) {
            String applicationPackageName = intent.getData().toString();
            try {
                PackageManager packageManager = context.getPackageManager();
                // The data URI reads like package:com.example.app, so stripping the prefix leaves
                // com.example.app. A NameNotFoundException means the package is already gone.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationPackageName.replace("package:", ""), 0);
                IkarusAppBlocker.getDatabase().addApp(context, applicationInfo);
            } catch (PackageManager.NameNotFoundException exception) {
                Log.e("cannot update db" + exception);
            }
        }
    }

    public static boolean isPackageReplacing(Intent intent) {
        return intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    }

    public final void handlePackageRemoved(Intent intent, boolean isPackageReplacing) {
        if (isPackageReplacing) {
            // An existing app is being updated, so it stays in the database.
            Log.i("Package is being replaced");

        } else {
            // Any failure here, including a null data URI or a database that is still null before
            // initialization, is logged rather than thrown.
            try {
                // remove the app from the database
                String applicationPackageName = intent.getData().toString();
                applicationPackageName = applicationPackageName.replace("package:", "");
                IkarusAppBlocker.getDatabase().removeApp(applicationPackageName);
            } catch (Exception e) {
                Log.e("can not remove the app from app lock database " + e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i("onReceive " + action);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            handlePackageAdded(context, intent);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            handlePackageRemoved(intent, isPackageReplacing(intent));
        }
    }
}
