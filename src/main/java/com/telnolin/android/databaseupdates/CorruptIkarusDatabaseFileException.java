package com.telnolin.android.databaseupdates;

/**
 * This run-time exception is thrown by IKARUS database updater implementations
 * when the file specified for a getDatabaseMetaData(...) call is not a valid
 * IKARUS database file.
 */
public final class CorruptIkarusDatabaseFileException extends IkarusDatabaseUpdaterException {
	public static final long serialVersionUID = 7831576797114072004L;

	/**
	 * Thrown by getDatabaseMetaData when the native reader returns null for an existing file.
	 */
	public CorruptIkarusDatabaseFileException() {
		super("IKARUS database file corrupt");
	}
}
