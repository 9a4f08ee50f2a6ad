/*
 * Explicit intent for the uninstall activity carrying the package to remove and a file path.
 * Static getters read these back, returning null when absent, and read an optional infection id.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.UninstallApplicationActivity;

public class UninstallApplicationIntent extends Intent {

    public static final String UNINSTALL_APP_PACKAGE = "Application Package";

    public static final String FILE_PATH = "File Path";

    public static final String INFECTION_ID = "infection-id";

    /**
     * Sentinel returned by getInfectionId when no infection id extra is present.
     */
    public static final int INVALID_INFECTION_ID = -1;

    public UninstallApplicationIntent(Context context, String packageName, String filePath) {
        super(context, UninstallApplicationActivity.class);
        // Either value may be null; the matching getter then returns null as well.
        putExtra(UNINSTALL_APP_PACKAGE, packageName);
        putExtra(FILE_PATH, filePath);
    }

    public static String getUninstallAppPackage(Intent intent) {
        if (intent.hasExtra(UNINSTALL_APP_PACKAGE)) {
            return intent.getStringExtra(UNINSTALL_APP_PACKAGE);
        }
        return null;
    }

    public static String getDeleteFilePath(Intent intent) {
        if (intent.hasExtra(FILE_PATH)) {
            return intent.getStringExtra(FILE_PATH);
        }
        return null;
    }

    public static int getInfectionId(Intent intent) {
        return intent.getIntExtra(INFECTION_ID, INVALID_INFECTION_ID);
    }
}
