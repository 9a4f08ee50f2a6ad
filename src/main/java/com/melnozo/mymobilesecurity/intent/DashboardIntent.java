/*
 * Explicit intent for the dashboard activity with two optional boolean flags, one for showing a
 * completed status and one for a stopped status; the setters write them and the static readers
 * return them from any Intent.
 */
package com.melnozo.mymobilesecurity.intent;

import android.content.Context;
import android.content.Intent;

import com.melnozo.mymobilesecurity.activity.DashboardActivity;

public class DashboardIntent extends Intent {

    private static final String EXTRA_SHOW_COMPLETE_STATUS = "extra-should-show-complete";
    private static final String EXTRA_SHOW_STOPPED_STATUS = "extra-should-show-stopped";

    public DashboardIntent(Context context) {
        super(context, DashboardActivity.class);

    }

    public void setShowComplete(boolean show) {
        putExtra(EXTRA_SHOW_COMPLETE_STATUS, show);
    }

    public void setShowStopped(boolean show) {
        putExtra(EXTRA_SHOW_STOPPED_STATUS, show);
    }

    public static boolean shouldShowCompleted(Intent intent) {
        // Both readers default to false, so an intent without the flag behaves as if it were set
        // to false.
        return intent.getBooleanExtra(EXTRA_SHOW_COMPLETE_STATUS, false);
    }

    public static boolean shouldShowStopped(Intent intent) {
        return intent.getBooleanExtra(EXTRA_SHOW_STOPPED_STATUS, false);
    }
}
