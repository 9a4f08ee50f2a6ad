/*
 * Adapts the generic update controller base to database updates by binding its four type
 * parameters to the database listener, event, progress and result types. Each callback hook
 * forwards to the matching listener method. The event and task factories build fresh objects from
 * the caller's arguments. Fixed constants answer the permission-missing result and the
 * just-started progress.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;
import com.telnolin.android.databaseupdates.DatabaseUpdateProgress;
import com.telnolin.android.databaseupdates.DatabaseUpdateResult;
import com.telnolin.android.databaseupdates.DatabaseUpdateTask;
import com.telnolin.android.databaseupdates.IkarusDatabaseUpdaterListener;

import java.io.File;

public final class DatabaseUpdateController extends UpdateControllerBase<
        IkarusDatabaseUpdaterListener,
        DatabaseUpdateEvent,
        DatabaseUpdateProgress,
        DatabaseUpdateResult> {

    @Override
    public DatabaseUpdateResult getPermissionNotAvailableResult() {
        // The same constant is returned on every call, so callers can compare against it directly.
        return DatabaseUpdateResult.PERMISSION_NOT_AVAILABLE;
    }

    @Override
    public DatabaseUpdateEvent createEvent(Object clientData) {
        // Each call builds a new event around the given client data, so no event is shared between
        // callbacks.
        return new DatabaseUpdateEvent(clientData);
    }

    @Override
    public void doOnPermissionNotAvailable(IkarusDatabaseUpdaterListener listener, String message) {
        listener.onPermissionNotAvailable(message);
    }

    @Override
    public void doOnUpdateStarted(IkarusDatabaseUpdaterListener listener, DatabaseUpdateEvent event) {
        listener.onDatabaseUpdateStarted(event);
    }

    @Override
    public void doOnUpdateProgress(IkarusDatabaseUpdaterListener listener, DatabaseUpdateEvent event) {
        listener.onDatabaseUpdateProgress(event);
    }

    @Override
    public void doOnUpdateCompleted(IkarusDatabaseUpdaterListener listener, DatabaseUpdateResult result, DatabaseUpdateEvent event) {
        listener.onDatabaseUpdateCompleted(result, event);
    }

    @Override
    public DatabaseUpdateTask createUpdateTask(Context context, Handler listenerHandler, String productIdentifier, Object clientData, File databaseFile) {
        // Hands this controller to the task together with the caller's handler, product identifier,
        // client data and database file, all passed unchanged.
        return new DatabaseUpdateTask(this, context, listenerHandler, productIdentifier, clientData, databaseFile);
    }

    @Override
    public DatabaseUpdateProgress getUpdateProgressJustStarted() {
        // A newly started update reports the shared EMPTY constant instead of building a new
        // progress object.
        return DatabaseUpdateProgress.EMPTY;
    }
}
