/*
 * Checks whether the app holds usage access and may draw over other apps, using an AppOpsManager
 * kept by initialize. initialize must run before hasUsageStatsPermission, which otherwise meets a
 * null field.
 */
package unnamed;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * The two special permissions app blocking needs: usage access, to see which app is in front, and
 * drawing over other apps, to put the block screen over it. The user grants both in the system
 * settings.
 */
public final class AppPermissions {

    /**
     * Kept by initialize for the checks made on every poll of the launch detector.
     */
    public static AppOpsManager appOpsManager;

    public static void initialize(Context context) {
        // The service comes from the application context, so the static field never holds on to an
        // activity.
        appOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
    }

    public static boolean hasUsageStatsPermission(Context context) {
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // The default mode leaves the decision to the permission itself.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        // Any other mode, such as ignored or errored, counts as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean canDrawOverOtherApps(Context context) {
        // Settings.canDrawOverlays exists only from M on, so older versions count as allowed and
        // the call is never reached there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
