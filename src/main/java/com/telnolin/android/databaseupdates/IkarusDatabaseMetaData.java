package com.telnolin.android.databaseupdates;

import java.util.Calendar;
import java.util.Date;

/**
 * IKARUS database meta data of an existing database.
 */
public final class IkarusDatabaseMetaData {
	public final long creationDate;
	
	/**
	 * Month is 1-based: month 3 becomes Calendar index 2, March. The default time zone applies.
	 */
	public static long getCreationDate(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute);
		return calendar.getTimeInMillis();
	}
	
	public final int version;
	
	public IkarusDatabaseMetaData(int version, int year, int month, int day, int hour, int minute) {
		this.creationDate = getCreationDate(year, month, day, hour, minute);
		this.version = version;
	}

	/**
	 * Gets the database version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Gets the creation date of the database.
	 */
	public Date getCreationDate() {
		// Returns a new Date on each call, so callers cannot change the stored value.
		return new Date(creationDate);
	}
}
