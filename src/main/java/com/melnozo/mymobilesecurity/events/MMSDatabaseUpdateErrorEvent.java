/*
 * Reports a failed database update with its start time and source DatabaseUpdateEvent.
 * NotificationController reads neither field; it only re-derives notifications. Fields are public
 * and mutable.
 */
package com.melnozo.mymobilesecurity.events;

import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;

public class MMSDatabaseUpdateErrorEvent {

	public long startTime = 0;
	public DatabaseUpdateEvent databaseUpdateEvent;

	public MMSDatabaseUpdateErrorEvent(long startTime, DatabaseUpdateEvent databaseUpdateEvent) {
		super();
		this.startTime = startTime;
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
	 * @param databaseUpdateEvent
	 *            the databaseUpdateEvent to set
	 */
	public void setDatabaseUpdateEvent(DatabaseUpdateEvent databaseUpdateEvent) {
		this.databaseUpdateEvent = databaseUpdateEvent;
	}

	public void setSartTime(long startTime) {
		this.startTime = startTime;
	}
	
	

}
