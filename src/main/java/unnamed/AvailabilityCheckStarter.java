/*
 * Starts a fresh DatabaseAvailabilityChecker with one listener that maps the check's completion
 * onto the result handler. The listener ignores the start, progress and permission calls, so only
 * completion reaches the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckEvent;
import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckResult;
import com.telnolin.android.databaseupdates.IkarusDatabaseAvailabilityCheckListener;
import com.telnolin.android.databaseupdates.IkarusDatabaseUpdater.AvailabilityCheckResultHandler;

import java.io.File;

/**
 * The deprecated availability check: runs on a checker of its own, so the listeners registered
 * with IkarusDatabaseUpdater hear nothing of it, and turns the result into one call of the result
 * handler on the caller's looper (the main looper when the caller has none). Every result other
 * than new version / no new version is an error.
 */
public final class AvailabilityCheckStarter {

    public static void start(Context context, String key, final AvailabilityCheckResultHandler resultHandler, File databaseFile, int bufferSize) {
        DatabaseAvailabilityChecker checker = new DatabaseAvailabilityChecker();
        checker.registerListener(new IkarusDatabaseAvailabilityCheckListener() {
            @Override
            public void onDatabaseAvailabilityCheckCompleted(DatabaseAvailabilityCheckResult result, DatabaseAvailabilityCheckEvent event) {
                // For example, NEW_VERSION_AVAILABLE gives handleResult(true), while
                // DOWNLOAD_ERROR or CANCELLED gives handleError().
                if (result == DatabaseAvailabilityCheckResult.NEW_VERSION_AVAILABLE) {
                    resultHandler.handleResult(true);
                } else if (result == DatabaseAvailabilityCheckResult.NO_NEW_VERSION_AVAILABLE) {
                    resultHandler.handleResult(false);
                } else {
                    resultHandler.handleError();
                }
            }

            @Override
            public void onDatabaseAvailabilityCheckProgress(DatabaseAvailabilityCheckEvent event) {
            }

            @Override
            public void onDatabaseAvailabilityCheckStarted(DatabaseAvailabilityCheckEvent event) {
            }

            // A missing permission calls neither handleResult nor handleError here; only a
            // completed check reaches the result handler.
            @Override
            public void onPermissionNotAvailable(String neededPermission) {
            }
        });

        // Looper.myLooper is null on a thread without a looper, such as a plain worker thread, so
        // the handler falls back to the main looper.
        Looper looper = Looper.myLooper();
        // The result handler runs on the thread of this handler, which is the caller's own looper
        // whenever it has one.
        checker.start(context, key, null, databaseFile, bufferSize, new Handler(looper != null ? looper : Looper.getMainLooper()));
    }
}
