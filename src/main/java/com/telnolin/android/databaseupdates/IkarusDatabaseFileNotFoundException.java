package com.telnolin.android.databaseupdates;

/**
 * This run-time exception is thrown by IKARUS database updater implementations
 * when a non-existing file is given as a parameter in a getDatabaseMetaData(...)
 * call.
 */
public final class IkarusDatabaseFileNotFoundException extends IkarusDatabaseUpdaterException {
	public static final long serialVersionUID = -1632940567991101259L;
	
	/**
	 * Thrown by getDatabaseMetaData after the null check and before the native reader runs.
	 */
	public IkarusDatabaseFileNotFoundException() {
		super("IKARUS database file not found");
	}
}
