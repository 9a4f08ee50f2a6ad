package com.telnolin.android.databaseupdates;

/**
 * The possible results of a database update.
 */
public enum DatabaseUpdateResult {
	/**
	 * DatabaseUpdateTask reports out-of-memory as DOWNLOAD_ERROR and parser failures as
	 * INTERNAL_ERROR.
	 */
	DATABASE_UPDATED,
	
	DATABASE_WAS_UP_TO_DATE,

	CANCELLED,
	
	DOWNLOAD_ERROR,
	
	LOCAL_FILE_ERROR,
	
	INTERNAL_ERROR,
	
	PERMISSION_NOT_AVAILABLE,
}
