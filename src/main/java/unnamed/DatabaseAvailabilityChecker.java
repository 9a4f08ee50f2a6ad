/*
 * Adapts the generic update controller to database availability checks. It fills in the base
 * class's overridable hooks by building check events and tasks, forwarding each started, progress,
 * completed and missing-permission notification to the matching listener method, and supplying
 * fixed result and progress constants. It keeps no state of its own, so each method's output
 * depends only on its arguments.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckEvent;
import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckProgress;
import com.telnolin.android.databaseupdates.DatabaseAvailabilityCheckResult;
import com.telnolin.android.databaseupdates.IkarusDatabaseAvailabilityCheckListener;

import java.io.File;

public final class DatabaseAvailabilityChecker
    extends UpdateControllerBase<IkarusDatabaseAvailabilityCheckListener,
                                 DatabaseAvailabilityCheckEvent,
                                 DatabaseAvailabilityCheckProgress,
                                 DatabaseAvailabilityCheckResult>
{
    @Override
    public DatabaseAvailabilityCheckEvent createEvent(Object clientData)
    {
        // Each call wraps the caller's client data in a fresh event, so every notification built
        // from it carries whatever object the caller supplied.
        return new DatabaseAvailabilityCheckEvent(clientData);
    }

    @Override
    public DatabaseAvailabilityCheckTask createUpdateTask(Context context,
                                                          Handler handler,
                                                          String productIdentifier,
                                                          Object clientData,
                                                          File databaseFile)
    {
        // Each call builds a new task and passes it this controller, together with the caller's
        // context, handler, product identifier, client data and database file.
        return new DatabaseAvailabilityCheckTask(this, context, handler, productIdentifier, clientData, databaseFile);
    }

    @Override
    public void doOnUpdateStarted(IkarusDatabaseAvailabilityCheckListener listener,
                                  DatabaseAvailabilityCheckEvent event)
    {
        listener.onDatabaseAvailabilityCheckStarted(event);
    }

    @Override
    public void doOnUpdateProgress(IkarusDatabaseAvailabilityCheckListener listener,
                                   DatabaseAvailabilityCheckEvent event)
    {
        listener.onDatabaseAvailabilityCheckProgress(event);
    }

    @Override
    public void doOnUpdateCompleted(IkarusDatabaseAvailabilityCheckListener listener,
                                    DatabaseAvailabilityCheckResult result,
                                    DatabaseAvailabilityCheckEvent event)
    {
        listener.onDatabaseAvailabilityCheckCompleted(result, event);
    }

    @Override
    public void doOnPermissionNotAvailable(IkarusDatabaseAvailabilityCheckListener listener, String missingPermission)
    {
        listener.onPermissionNotAvailable(missingPermission);
    }

    @Override
    public DatabaseAvailabilityCheckResult getPermissionNotAvailableResult()
    {
        // This is a fixed constant rather than something derived from a check, so a missing
        // permission always maps to the same result value.
        return DatabaseAvailabilityCheckResult.PERMISSION_NOT_AVAILABLE;
    }

    @Override
    public DatabaseAvailabilityCheckProgress getUpdateProgressJustStarted()
    {
        // The empty progress constant is the progress value reported for a check that has just
        // started, before any real progress exists.
        return DatabaseAvailabilityCheckProgress.EMPTY;
    }
}
