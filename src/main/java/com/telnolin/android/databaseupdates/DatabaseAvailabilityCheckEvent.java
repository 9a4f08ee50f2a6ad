package com.telnolin.android.databaseupdates;

/**
 * This POJO encapsulates a caller-specific data as it was passed to
 * {@link com.telnolin.android.databaseupdates.IkarusDatabaseUpdater#startNewVersionAvailabilityCheck IkarusDatabaseUpdater.startNewVersionAvailabilityCheck}.
 * All events passed to {@link IkarusDatabaseAvailabilityCheckListener} are
 * instances of this class.
 */
public final class DatabaseAvailabilityCheckEvent {
	/**
	 * Stored as given, null included, so listeners can match events to their request by identity.
	 */
	public final Object clientData;

	public DatabaseAvailabilityCheckEvent(Object clientData) {
		this.clientData = clientData;
	}

	/**
	 * Returns the object passed to
	 * {@link com.telnolin.android.databaseupdates.IkarusDatabaseUpdater#startNewVersionAvailabilityCheck IkarusDatabaseUpdater.startNewVersionAvailabilityCheck}.
	 */
	public Object getClientData() {
		return clientData;
	}
}
