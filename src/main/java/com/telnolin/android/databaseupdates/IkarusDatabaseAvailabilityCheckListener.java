package com.telnolin.android.databaseupdates;

/**
 * Callback for the events of a database availability check started with
 * {@link IkarusDatabaseUpdater#startNewVersionAvailabilityCheck IkarusDatabaseUpdater.startNewVersionAvailabilityCheck}.
 * Each notification carries a {@link DatabaseAvailabilityCheckEvent} holding the
 * caller-specific data.
 */
public interface IkarusDatabaseAvailabilityCheckListener {

	/**
	 * Called when the database availability check has completed.
	 */
	void onDatabaseAvailabilityCheckCompleted(DatabaseAvailabilityCheckResult result, DatabaseAvailabilityCheckEvent event);
	
	/**
	 * Called when the progress of the database availability check has changed.
	 */
	void onDatabaseAvailabilityCheckProgress(DatabaseAvailabilityCheckEvent event);
	
	/**
	 * Called at the beginning of the database availability check.
	 */
	void onDatabaseAvailabilityCheckStarted(DatabaseAvailabilityCheckEvent event);
	
	/**
	 * Called when a permission needed by the availability check is not
	 * available.
	 */
	void onPermissionNotAvailable(String neededPermission);
}
