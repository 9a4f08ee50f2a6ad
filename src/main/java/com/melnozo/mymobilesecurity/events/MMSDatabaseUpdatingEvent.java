/*
 * Reports database download progress with a start time, the source DatabaseUpdateEvent and the
 * library's progress object. NotificationController reads only the source event, to check whether
 * the update was started from the UI; the byte count it shows comes from
 * AntiVirusDatabaseController rather than from this event.
 */
package com.melnozo.mymobilesecurity.events;

import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;
import com.telnolin.android.databaseupdates.DatabaseUpdateProgress;

public class MMSDatabaseUpdatingEvent {

	public long startTime = 0;
	public DatabaseUpdateEvent databaseUpdateEvent;
	/**
	 * Holds the library's DatabaseUpdateProgress for this update.
	 */
	public DatabaseUpdateProgress scanProgress;

	public MMSDatabaseUpdatingEvent(long startTime, DatabaseUpdateEvent databaseUpdateEvent, DatabaseUpdateProgress scanProgress) {
		super();
		this.startTime = startTime;
		this.scanProgress = scanProgress;
		this.databaseUpdateEvent = databaseUpdateEvent;
		
	}

	/**
	 * @return the databaseUpdateEvent
	 */
	public DatabaseUpdateEvent getDatabaseUpdateEvent() {
		return databaseUpdateEvent;
	}

	public long getSartTime() {
		return startTime;
	}

	/**
	 * @return the scanProgress
	 */
	public DatabaseUpdateProgress getScanProgress() {
		return scanProgress;
	}

	/**
	 * @param databaseUpdateEvent
	 *            the databaseUpdateEvent to set
	 */
	public void setDatabaseUpdateEvent(DatabaseUpdateEvent databaseUpdateEvent) {
		this.databaseUpdateEvent = databaseUpdateEvent;
	}

	public void setSartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param scanProgress
	 *            the scanProgress to set
	 */
	public void setScanProgress(DatabaseUpdateProgress scanProgress) {
		this.scanProgress = scanProgress;
	}

}
