/*
 * Fits the availability check into CommonDatabaseUpdateTask by supplying its event, progress and
 * result types, and the result for each kind of failure. proceedAccordingToMainFile decides the
 * outcome once the main file is parsed: it reads the local version, if there is one, and compares
 * it with the entry's version.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.databaseupdates.CommonDatabaseUpdateTask;
import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckEvent;
import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckProgress;
import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckResult;
import com.telnolin.android.databaseupdates.IkarusDatabaseAvailabilityCheckListener;

import java.io.File;

/**
 * Loads the main file only and compares its version with the local database; a missing database
 * or an unreadable version counts as a new version being available. Failures map to the same
 * results as in DatabaseUpdateTask.
 */
public final class DatabaseAvailabilityCheckTask
        extends CommonDatabaseUpdateTask<IkarusDatabaseAvailabilityCheckListener, DatabaseAvailabilityCheckEvent, DatabaseAvailabilityCheckProgress, DatabaseAvailabilityCheckResult> {

    public DatabaseAvailabilityCheckTask(DatabaseAvailabilityChecker parent, Context context, Handler handler, String productIdentifier, Object clientData, File databaseFile) {
        super(parent, context, handler, productIdentifier, clientData, databaseFile);
    }

    @Override
    public DatabaseAvailabilityCheckEvent createEvent() {
        // Each event carries the client data the task was created with.
        return new DatabaseAvailabilityCheckEvent(getClientData());
    }

    @Override
    public DatabaseAvailabilityCheckProgress createProgress(int bytesDownloadedSoFar, int bytesToBeDownloadedInTotal) {
        // Both byte counts are passed through unchanged.
        return new DatabaseAvailabilityCheckProgress(bytesDownloadedSoFar, bytesToBeDownloadedInTotal);
    }

    @Override
    public DatabaseAvailabilityCheckResult proceedAccordingToMainFile(DatabaseMainFile.Entry mainFileEntry) {
        File databaseFile = getDatabaseFile();
        // A missing file gives null without being read. getLocalDatabaseVersion can also give
        // null, and both cases count as a new version.
        Integer currentVersion = databaseFile.exists() ? getLocalDatabaseVersion(databaseFile) : null;

        // The null test comes first, so the comparison never unboxes null. For example, main file
        // 42 against local 41 gives NEW_VERSION_AVAILABLE, while local 42 or 43 gives
        // NO_NEW_VERSION_AVAILABLE.
        if (currentVersion == null || mainFileEntry.getVersion() > currentVersion) {
            return DatabaseAvailabilityCheckResult.NEW_VERSION_AVAILABLE;
        }
        return DatabaseAvailabilityCheckResult.NO_NEW_VERSION_AVAILABLE;
    }

    @Override
    public DatabaseAvailabilityCheckResult getResultNetworkException() {
        return DatabaseAvailabilityCheckResult.DOWNLOAD_ERROR;
    }

    @Override
    public DatabaseAvailabilityCheckResult getResultFileSystemException() {
        return DatabaseAvailabilityCheckResult.LOCAL_FILE_ERROR;
    }

    @Override
    public DatabaseAvailabilityCheckResult getResultUserCancelledException() {
        return DatabaseAvailabilityCheckResult.CANCELLED;
    }

    @Override
    public DatabaseAvailabilityCheckResult getResultUnknownException() {
        return DatabaseAvailabilityCheckResult.INTERNAL_ERROR;
    }

    @Override
    public DatabaseAvailabilityCheckResult getResultOutOfMemoryException() {
        // Running out of memory, for example for the download buffer, is reported as a download
        // error rather than an internal one.
        return DatabaseAvailabilityCheckResult.DOWNLOAD_ERROR;
    }

    @Override
    public DatabaseAvailabilityCheckResult getResultMainFileParserException() {
        // A main file that cannot be parsed is reported as an internal error.
        return DatabaseAvailabilityCheckResult.INTERNAL_ERROR;
    }
}
