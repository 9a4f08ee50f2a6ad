package com.telnolin.android.databaseupdates;

/**
 * The possible results of a database availability check.
 */
public enum DatabaseAvailabilityCheckResult {
	/**
	 * Passed to onDatabaseAvailabilityCheckCompleted; the last four constants denote failures.
	 */
	NEW_VERSION_AVAILABLE,

	NO_NEW_VERSION_AVAILABLE,

	CANCELLED,

	DOWNLOAD_ERROR,

	LOCAL_FILE_ERROR,

	INTERNAL_ERROR,

	PERMISSION_NOT_AVAILABLE,
}
