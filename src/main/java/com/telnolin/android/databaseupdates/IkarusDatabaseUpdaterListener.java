package com.telnolin.android.databaseupdates;

/**
 * Callback for the events of a database update started with
 * {@link IkarusDatabaseUpdater#start(android.content.Context, String, Object)}.
 * Each notification carries a {@link DatabaseUpdateEvent} holding the
 * caller-specific data, which can be used to find out whether the event belongs
 * to a given update request.
 */
public interface IkarusDatabaseUpdaterListener {
    /**
     * The database update process completed.
     * 
     * @param result
     *            The enum constant for the database update result.
     * @param event
     *            Information about the originating database update event.
     */
    void onDatabaseUpdateCompleted(DatabaseUpdateResult result, DatabaseUpdateEvent event);

    /**
     * The progress of the database update operation has changed.
     * 
     * @param event
     *            Information about the originating database update event.
     */
    void onDatabaseUpdateProgress(DatabaseUpdateEvent event);

    /**
     * The database update process started.
     * 
     * @param event
     *            Information about the originating database update event.
     */
    void onDatabaseUpdateStarted(DatabaseUpdateEvent event);

    /**
     * A permission needed by the database update is not available.
     *
     * @param missingPermission
     *            The missing permission.
     */
    void onPermissionNotAvailable(String missingPermission);
}
