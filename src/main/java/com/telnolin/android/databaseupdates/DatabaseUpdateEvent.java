package com.telnolin.android.databaseupdates;

/**
 * This POJO encapsulates a caller-specific data as it was passed to
 * {@link com.telnolin.android.databaseupdates.IkarusDatabaseUpdater#start IkarusDatabaseUpdater.start}.
 * All events passed to {@link IkarusDatabaseUpdaterListener} are instances of
 * this class.
 */
public final class DatabaseUpdateEvent {
	/**
	 * Stored as given, null included. Every event of one update carries this same object.
	 */
	public final Object clientData;

	public DatabaseUpdateEvent(Object clientData) {
		this.clientData = clientData;
	}

	/**
	 * Returns the object passed to
	 * {@link com.telnolin.android.databaseupdates.IkarusDatabaseUpdater#start IkarusDatabaseUpdater.start}.
	 */
	public Object getClientData() {
		return clientData;
	}
}
