/*
 * Carries the outcome of a database update on the event bus: a start time, the library
 * DatabaseUpdateResult and the originating DatabaseUpdateEvent. NotificationController switches on
 * the result to choose between the completed notice, the download-required notice and a full
 * refresh. All fields are public and can also be changed through the setters after posting.
 */
package com.melnozo.mymobilesecurity.events;

import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;
import com.telnolin.android.databaseupdates.DatabaseUpdateResult;

public class MMSDatabaseUpdateCompletedEvent {

	public long startTime = 0;
	public DatabaseUpdateEvent databaseUpdateEvent;
	public DatabaseUpdateResult databaseUpdateResult;

	/**
	 * The result parameter comes before the source event, which is the reverse of the field order.
	 */
	public MMSDatabaseUpdateCompletedEvent(long startTime, DatabaseUpdateResult databaseUpdateResult, DatabaseUpdateEvent databaseUpdateEvent) {
		super();
		this.databaseUpdateResult = databaseUpdateResult;
		this.startTime = startTime;
		this.databaseUpdateEvent = databaseUpdateEvent;
	}

	/**
	 * @return the databaseUpdateEvent
	 */
	public DatabaseUpdateEvent getDatabaseUpdateEvent() {
		return databaseUpdateEvent;
	}

	/**
	 * @return the databaseUpdateResult
	 */
	public DatabaseUpdateResult getDatabaseUpdateResult() {
		return databaseUpdateResult;
	}

	/**
	 * Returns 0 unless a start time was given.
	 */
	public long getSartTime() {
		return startTime;
	}

	/**
	 * @param databaseUpdateEvent
	 *            the databaseUpdateEvent to set
	 */
	public void setDatabaseUpdateEvent(DatabaseUpdateEvent databaseUpdateEvent) {
		this.databaseUpdateEvent = databaseUpdateEvent;
	}

	/**
	 * @param databaseUpdateResult
	 *            the databaseUpdateResult to set
	 */
	public void setDatabaseUpdateResult(DatabaseUpdateResult databaseUpdateResult) {
		this.databaseUpdateResult = databaseUpdateResult;
	}

	public void setSartTime(long startTime) {
		this.startTime = startTime;
	}
	
	
	
	

}
