/*
 * Wraps an SQLiteOpenHelper so that subclasses only supply schema creation and upgrade, and it
 * exposes helper methods that run SQL. Every write goes through getWritableDatabase, which turns
 * on foreign key enforcement first. Reads go through getReadableDatabase. Failures are caught and
 * logged rather than thrown, so callers get -1, null or nothing back on error.
 */
package com.telnolin.android.internal.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnolin.android.internal.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

abstract public class Database {
	abstract public void onCreate(final SQLiteDatabase db);
	abstract public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion);

	public final SQLiteOpenHelper openHelper;

	/**
	 * The helper opens no file at construction. The database is opened or created on the first
	 * get*Database call, and that is when the subclass's onCreate or onUpgrade runs through the
	 * forwarding below.
	 */
	public Database(final Context context, final int databaseVersion, final String databaseName) {
		this.openHelper =
			new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
				@Override
				public void onCreate(final SQLiteDatabase db) {
					Database.this.onCreate(db);
				}

				@Override
				public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
					Database.this.onUpgrade(db, oldVersion, newVersion);
				}
			};
	}

	/**
	 * The format requires the millisecond part, so a value without ".SSS" fails to parse, is
	 * logged and yields null. A null or empty input yields null without logging. Parsing uses the
	 * default time zone.
	 */
	public static Calendar getCalendarFromSqliteDateTime(final String sqliteDatetime) {
		Calendar retval = null;

		if ((sqliteDatetime != null) && (sqliteDatetime.length() != 0)) {
			try {
				retval = Calendar.getInstance();
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
				retval.setTime(format.parse(sqliteDatetime));
			} catch (final ParseException e) {
				Log.e("Cannot interpret SQLite DATETIME value \"" + sqliteDatetime + "\"", e);
				retval = null;
			}
		}

		return retval;
	}

	/**
	 * This only checks whether the file exists at the context's database path. It does not open
	 * anything and does not depend on this instance's helper.
	 */
	public boolean doesDatabaseExist(final Context context, final String databaseName) {
		return context.getDatabasePath(databaseName).exists();
	}

	/**
	 * Returns the number of rows changed, so 0 means nothing matched. Any exception gives -1
	 * instead, which callers can tell apart from 0.
	 */
	public final int update(final String table, final String whereClause, final String[] whereArgs,
		final ContentValues values) {
		int retval;

		try {
			retval = getWritableDatabase().update(table, values, whereClause, whereArgs);
		} catch (final Exception e) {
			retval = -1;
			Log.e("getCursorForSql failed for table \"" + table + "\"", e);
		}

		return retval;
	}

	/**
	 * Returns the number of deleted rows, or -1 on any exception. Foreign key actions apply
	 * because the connection comes from getWritableDatabase.
	 */
	public final int delete(final String table, final String whereClause, final String[] whereArgs) {
		int retval;

		try {
			retval = getWritableDatabase().delete(table, whereClause, whereArgs);
		} catch (final Exception e) {
			retval = -1;
			Log.e("getCursorForSql failed for table \"" + table + "\"", e);
		}

		return retval;
	}

	/**
	 * Errors are only logged, so a caller cannot detect a failed statement.
	 */
	public final void executeSql(final String sql) {
		try {
			getWritableDatabase().execSQL(sql);
		} catch (final Exception e) {
			Log.e("executeSql failed for query \"" + sql + "\"", e);
		}
	}

	public final void executeSql(final String sql, final String[] bindArgs) {
		try {
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (final Exception e) {
			Log.e("executeSql failed for query \"" + sql + "\"", e);
		}
	}

	/**
	 * The row id returned by insert is discarded, and failures are only logged.
	 */
	public final void insert(final String table, final String nullColumnHack, final ContentValues values) {
		try {
			getWritableDatabase().insert(table, nullColumnHack, values);
		} catch (final Exception e) {
			Log.e("executeSql failed for table \"" + table + "\" with values" + values.toString(), e);
		}
	}

	/**
	 * Returns null when the query throws, so callers must check for null and close any cursor they
	 * get back.
	 */
	public final Cursor getCursorForSql(final String table, final String[] columns, final String selection,
		final String[] selectionArgs, final String groupBy, final String having, final String orderBy) {
		Cursor retval = null;

		try {
			retval = getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (final Exception e) {
			Log.e("getCursorForSql failed for table \"" + table + "\"", e);
		}

		return retval;
	}

	/**
	 * Raw SQL with ? placeholders bound from selectionArgs. Returns null on failure.
	 */
	public final Cursor getCursorForSql(final String sql, final String[] selectionArgs) {
		Cursor retval = null;

		try {
			retval = getReadableDatabase().rawQuery(sql, selectionArgs);
		} catch (final Exception e) {
			Log.e("getCursorForSql failed for query \"" + sql + "\"", e);
		}

		return retval;
	}

	public final SQLiteDatabase getReadableDatabase() {
		return this.openHelper.getReadableDatabase();
	}

	public final SQLiteDatabase getWritableDatabase() {
		final SQLiteDatabase retval = this.openHelper.getWritableDatabase();
		// SQLite leaves foreign key enforcement off by default, and the setting is per connection.
		// It is therefore reissued on every writable fetch, before the caller runs any statement.
		retval.execSQL("PRAGMA foreign_keys = ON");
		return retval;
	}
}
