/*
 * Persists detected infections in three tables keyed by file path: infection holds the finding,
 * infection_type holds its numeric type code, and ignored_infection lists the paths marked as
 * ignored. The two add methods first look the path up and then, between BEGIN TRANSACTION and
 * COMMIT, either update the existing rows or insert new ones guarded by NOT EXISTS, so they never
 * create a second infection or infection_type row for a path. The readers left-join all three
 * tables, turn the stored time into local time and build InternalInfection objects. Each query
 * method catches and logs its own exceptions, then falls back to null, false, zero or the list
 * built so far; the void writers only log.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.telnolin.android.internal.malwaredetection.InfectionTypeConverter;
import com.telnolin.android.internal.malwaredetection.InternalInfection;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.database.Database;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.InfectionType;

import java.util.ArrayList;
import java.util.List;

/** Stores and manages found infections in a database */
public final class InfectionDatabase {

    /**
     * Helper through which every statement in this class runs; it is created once in the
     * constructor and shared by all methods.
     */
    public final SqlDatabaseHelper database;

    public InfectionDatabase(final Context context) {
        database = new SqlDatabaseHelper(context);
    }

    /**
     * Records a finding for filename, or refreshes the signature name, signature id, system flag
     * and type of an existing one while keeping its original WhenFound and PackageName. Returns
     * the row as read back afterwards, or null if any step threw.
     */
    public InternalInfection addInfection(final String filename, final String signatureName, final int signatureId, final String packageName,
            final InfectionType infectionType, final boolean isInSystemImage) {

        try {
            try {
                // The lookup runs before the transaction opens, and its result alone picks the
                // update or the insert branch below.
                final InternalInfection existingInfection = getInfection(filename);

                database.executeSql("BEGIN TRANSACTION");

                if (existingInfection != null) {
                    // SystemApp is stored as the text 1 or 0, which the readers turn back into a
                    // boolean by comparing with 1.
                    database.executeSql("UPDATE infection SET SignatureName = ?, SignatureId = ?,  SystemApp = ? WHERE Filename = ?",
                            new String[] { signatureName, String.valueOf(signatureId), String.valueOf(isInSystemImage ? 1 : 0), filename });
                    database.executeSql("UPDATE infection_type SET InfectionType = ? WHERE Infection = ?",
                            new String[] { String.valueOf(InfectionTypeConverter.fromInfectionType(infectionType)), filename });
                } else {
                    // SQLite evaluates STRFTIME with 'NOW' in UTC, giving text shaped like
                    // YYYY-MM-DD HH:MM:SS.SSS. The NOT EXISTS guard makes the insert do nothing if
                    // a row for this path is already present, and a null packageName is stored as
                    // an empty string.
                    database.executeSql(
                            "INSERT INTO infection (Filename, WhenFound, SignatureName, SignatureId, PackageName, SystemApp) " +
                            "SELECT ?, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), ?, ?, ?, ? " +
                            "WHERE NOT EXISTS (SELECT * FROM infection WHERE Filename = ?)",
                            new String[] { filename, signatureName, String.valueOf(signatureId), (packageName != null) ? packageName : "", String.valueOf(isInSystemImage ? 1 : 0), filename }
                            );
                    // The type is stored as the integer code from InfectionTypeConverter, under
                    // the same NOT EXISTS guard as the infection row.
                    database.executeSql("INSERT INTO infection_type (Infection, InfectionType) " +
                            "SELECT ?, ? WHERE NOT EXISTS (SELECT * FROM infection_type WHERE Infection = ?)",
                            new String[] { filename, String.valueOf(InfectionTypeConverter.fromInfectionType(infectionType)), filename });
                }
            } finally {
                // COMMIT sits in finally so the transaction is ended on both the normal and the
                // exceptional path; statements already run stay applied, and any exception then
                // reaches the outer catch.
                database.executeSql("COMMIT");
            }

            // Reading back instead of building the object locally gives the caller the stored
            // values, including the joined ignored flag and WhenFound converted to local time.
            return getInfection(filename);
        } catch (Exception e) {
            Log.e("addInfection failed", e);
            return null;
        }
    }

    /**
     * Same write logic as addInfection, but the caller supplies WhenFound and nothing is returned.
     * On an existing row whenFoundDateTime is ignored. On a new row it is stored verbatim and
     * later read through the LOCALTIME conversion, so it is treated as a UTC time string.
     */
    public void addInfectionFull(final String filename, final String whenFoundDateTime, final String signatureName, final int signatureId, final String packageName, final InfectionType infectionType, final boolean isInSystemImage) {
        try {
            try {
                final InternalInfection existingInfection = getInfection(filename);

                database.executeSql("BEGIN TRANSACTION");

                if (existingInfection != null) {
                    database.executeSql("UPDATE infection SET SignatureName = ?, SignatureId = ?,  SystemApp = ? WHERE Filename = ?",
                            new String[] { signatureName, String.valueOf(signatureId), String.valueOf(isInSystemImage ? 1 : 0), filename });
                    database.executeSql("UPDATE infection_type SET InfectionType = ? WHERE Infection = ?", new String[] { String.valueOf(InfectionTypeConverter.fromInfectionType(infectionType)), filename });
                } else {
                    // Unlike addInfection, the seven bind values here start with the caller's
                    // timestamp instead of computing one in SQL.
                    database.executeSql(
                            "INSERT INTO infection (Filename, WhenFound, SignatureName, SignatureId, PackageName, SystemApp) " +
                            "SELECT ?, ?, ?, ?, ?, ? " +
                            "WHERE NOT EXISTS (SELECT * FROM infection WHERE Filename = ?)",
                            new String[] { filename, whenFoundDateTime, signatureName, String.valueOf(signatureId), (packageName != null) ? packageName : "", String.valueOf(isInSystemImage ? 1 : 0), filename }
                            );
                    database.executeSql(
                            "INSERT INTO infection_type (Infection, InfectionType) " +
                            "SELECT ?, ? WHERE NOT EXISTS (SELECT * FROM infection_type WHERE Infection = ?)",
                            new String[] { filename, String.valueOf(InfectionTypeConverter.fromInfectionType(infectionType)), filename });
                }
            } finally {
                // As in addInfection, this ends the transaction even when a statement above
                // throws.
                database.executeSql("COMMIT");
            }
        } catch (Exception e) {
            Log.e("addInfectionFull failed", e);
        }
    }

    /**
     * Returns true when at least one infection row has this exact path. A failed query also yields
     * false, so callers cannot tell an error from absence.
     */
    public boolean existsInfection(final String filename) {
        Cursor cursor = null;

        try {
            try {
                cursor = database.getCursorForSql("SELECT COUNT(*) FROM infection WHERE Filename = ?", new String[] { filename });
                // COUNT(*) always yields exactly one row, so a null or empty cursor can only mean
                // the query failed; throwing sends it to the catch below, which logs and returns
                // false.
                if ((cursor == null) || (!cursor.moveToFirst())) {
                    throw new RuntimeException("SQL query \"SELECT COUNT(*) FROM infection WHERE Filename = ?\" failed");
                }
                return cursor.getInt(0) > 0;
            } catch (Exception e) {
                Log.e("existsInfection failed for filename \"" + filename + "\"", e);
                return false;
            }
        } finally {
            // Closing in finally also covers the returns inside the try, so the cursor is released
            // on every exit.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns up to 1000 infections whose type code is 1, newest first. If reading fails part way,
     * the rows already converted stay in the returned list.
     */
    public List<InternalInfection> getAllAdwareInfections() {
        final List<InternalInfection> resultInfections = new ArrayList<InternalInfection>();

        Cursor cursor = null;

        try {
            try {
                // ignored_infection.Infection NOT NULL evaluates to 1 when the left join found an
                // ignore entry and to 0 otherwise. Because NULL = 1 is not true, the filter also
                // drops infections that have no infection_type row.
                cursor = database.getCursorForSql("SELECT Filename, STRFTIME('%Y-%m-%d %H:%M:%f', WhenFound, 'LOCALTIME') AS WhenFound, SignatureName, SignatureId, PackageName, " +
                        "ignored_infection.Infection NOT NULL AS Ignored, InfectionType, SystemApp FROM infection " +
                        "LEFT JOIN ignored_infection ON infection.Filename = ignored_infection.Infection " +
                        "LEFT JOIN infection_type ON infection.Filename = infection_type.Infection " +
                        "WHERE InfectionType = 1 ORDER BY WhenFound DESC LIMIT 1000", /* selectionArgs = */ null);

                if ((cursor != null) && (cursor.moveToFirst())) {
                    do {
                        // Columns are resolved by name, so reordering the SELECT list does not
                        // break the mapping; getColumnIndexOrThrow throws for a missing name,
                        // which the catch below logs.
                        final int columnIndexFilename = cursor.getColumnIndexOrThrow("Filename");
                        final int columnIndexWhenFound = cursor.getColumnIndexOrThrow("WhenFound");
                        final int columnIndexSignatureName = cursor.getColumnIndexOrThrow("SignatureName");
                        final int columnIndexSignatureId = cursor.getColumnIndexOrThrow("SignatureId");
                        final int columnIndexPackageName = cursor.getColumnIndexOrThrow("PackageName");
                        final int columnIndexIgnored = cursor.getColumnIndexOrThrow("Ignored");
                        final int columnIndexInfectionType = cursor.getColumnIndexOrThrow("InfectionType");
                        final int columnIndexInSystemImage = cursor.getColumnIndexOrThrow("SystemApp");

                        final boolean isIgnored = cursor.getInt(columnIndexIgnored) == 1;

                        // WhenFound arrives as local-time text from the query and is parsed into a
                        // Calendar; the type code goes back through InfectionTypeConverter.
                        resultInfections.add(new InternalInfection(cursor.getString(columnIndexFilename), Database.getCalendarFromSqliteDateTime(cursor.getString(columnIndexWhenFound)),
                                cursor.getString(columnIndexSignatureName), cursor.getInt(columnIndexSignatureId), cursor.getString(columnIndexPackageName), isIgnored,
                                InfectionTypeConverter.toInfectionTypeFromDatabase(cursor.getInt(columnIndexInfectionType)), cursor.getInt(columnIndexInSystemImage) == 1));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("getAllAdwareInfections failed", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultInfections;
    }


    /**
     * Same as getAllInfections' adware variant but without the type filter: up to 1000 infections
     * of any type, newest first, with a partial list kept on failure.
     */
    public List<InternalInfection> getAllInfections() {
        final List<InternalInfection> resultInfections = new ArrayList<InternalInfection>();

        Cursor cursor = null;

        try {
            try {
                // With no WHERE clause, an infection whose infection_type row is missing still
                // appears because of the left join, with a NULL InfectionType column.
                cursor = database.getCursorForSql("SELECT Filename, STRFTIME('%Y-%m-%d %H:%M:%f', WhenFound, 'LOCALTIME') AS WhenFound, SignatureName, SignatureId, PackageName, " +
                        "ignored_infection.Infection NOT NULL AS Ignored, InfectionType, SystemApp FROM infection " +
                        "LEFT JOIN ignored_infection ON infection.Filename = ignored_infection.Infection " +
                        "LEFT JOIN infection_type ON infection.Filename = infection_type.Infection ORDER BY WhenFound DESC LIMIT 1000", /* selectionArgs = */ null);

                if ((cursor != null) && (cursor.moveToFirst())) {
                    do {
                        final int columnIndexFilename = cursor.getColumnIndexOrThrow("Filename");
                        final int columnIndexWhenFound = cursor.getColumnIndexOrThrow("WhenFound");
                        final int columnIndexSignatureName = cursor.getColumnIndexOrThrow("SignatureName");
                        final int columnIndexSignatureId = cursor.getColumnIndexOrThrow("SignatureId");
                        final int columnIndexPackageName = cursor.getColumnIndexOrThrow("PackageName");
                        final int columnIndexIgnored = cursor.getColumnIndexOrThrow("Ignored");
                        final int columnIndexInfectionType = cursor.getColumnIndexOrThrow("InfectionType");
                        final int columnIndexSystemApp = cursor.getColumnIndexOrThrow("SystemApp");

                        final boolean isIgnored = cursor.getInt(columnIndexIgnored) == 1;

                        resultInfections.add(new InternalInfection(cursor.getString(columnIndexFilename), Database.getCalendarFromSqliteDateTime(cursor.getString(columnIndexWhenFound)),
                                cursor.getString(columnIndexSignatureName), cursor.getInt(columnIndexSignatureId), cursor.getString(columnIndexPackageName), isIgnored,
                                InfectionTypeConverter.toInfectionTypeFromDatabase(cursor.getInt(columnIndexInfectionType)), cursor.getInt(columnIndexSystemApp) == 1));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("getAllInfections failed", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultInfections;
    }

    /**
     * Returns the first joined row for this exact path, built the same way as in the list readers,
     * or null when there is no such row or the query fails.
     */
    public InternalInfection getInfection(final String filename) {
        Cursor cursor = null;

        try {
            try {
                cursor = database.getCursorForSql("SELECT Filename, STRFTIME('%Y-%m-%d %H:%M:%f', WhenFound, 'LOCALTIME') AS WhenFound, SignatureName, SignatureId, PackageName, " +
                        "ignored_infection.Infection NOT NULL AS Ignored, InfectionType, SystemApp FROM infection " +
                        "LEFT JOIN ignored_infection ON infection.Filename = ignored_infection.Infection " +
                        "LEFT JOIN infection_type ON infection.Filename = infection_type.Infection where Filename = ? ORDER BY WhenFound DESC LIMIT 1000", new String[] { filename });

                // Only the first row is read, so no loop is needed here.
                if ((cursor != null) && (cursor.moveToFirst())) {
                    final int columnIndexFilename = cursor.getColumnIndexOrThrow("Filename");
                    final int columnIndexWhenFound = cursor.getColumnIndexOrThrow("WhenFound");
                    final int columnIndexSignatureName = cursor.getColumnIndexOrThrow("SignatureName");
                    final int columnIndexSignatureId = cursor.getColumnIndexOrThrow("SignatureId");
                    final int columnIndexPackageName = cursor.getColumnIndexOrThrow("PackageName");
                    final int columnIndexIgnored = cursor.getColumnIndexOrThrow("Ignored");
                    final int columnIndexInfectionType = cursor.getColumnIndexOrThrow("InfectionType");
                    final int columnIndexInSystemImage = cursor.getColumnIndexOrThrow("SystemApp");

                    final boolean isIgnored = cursor.getInt(columnIndexIgnored) == 1;

                    return new InternalInfection(cursor.getString(columnIndexFilename), Database.getCalendarFromSqliteDateTime(cursor.getString(columnIndexWhenFound)),
                            cursor.getString(columnIndexSignatureName), cursor.getInt(columnIndexSignatureId), cursor.getString(columnIndexPackageName), isIgnored,
                            InfectionTypeConverter.toInfectionTypeFromDatabase(cursor.getInt(columnIndexInfectionType)), cursor.getInt(columnIndexInSystemImage) == 1);
                }
            } catch (Exception e) {
                Log.e("getInfection failed", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached both when no row matched and after a logged exception, so null does not
        // distinguish the two.
        return null;
    }

    /**
     * Counts every infection row, ignored or not; returns 0 if the query fails.
     */
    public int getTotalInfectionCount() {
        Cursor cursor = null;

        try {
            try {
                cursor = database.getCursorForSql("SELECT COUNT(*) AS Count FROM infection", /* selectionArgs = */ null);
                // A null or empty result from COUNT(*) is turned into an exception so that it is
                // logged like any other failure.
                if ((cursor == null) || (!cursor.moveToFirst())) {
                    throw new RuntimeException("SQL query \"SELECT COUNT(*) AS Count FROM infection\" failed");
                }

                return cursor.getInt(0);
            } catch (Exception e) {
                Log.e("getTotalInfectionCount failed", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Counts infections whose path is not listed in ignored_infection, using SQLite's IN
     * table-name form; returns 0 on failure.
     */
    public int getUnignoredInfectionCount() {
        Cursor cursor = null;

        try {
            try {
                cursor = database.getCursorForSql("SELECT COUNT(*) AS Count FROM infection WHERE Filename NOT IN ignored_infection", /* selectionArgs = */ null);
                if ((cursor == null) || (!cursor.moveToFirst())) {
                    throw new RuntimeException("SQL query \"SELECT COUNT(*) AS Count FROM infection WHERE Filename NOT IN ignored_infection\" failed");
                }

                return cursor.getInt(0);
            } catch (Exception e) {
                Log.e("getUnignoredInfectionCount failed", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * True when ignored_infection holds at least one entry for this path; false when it holds none
     * or the query fails.
     */
    public boolean isInfectionIgnored(final String filename) {
        Cursor cursor = null;

        try {
            try {
                cursor = database.getCursorForSql("SELECT COUNT(*) FROM ignored_infection WHERE Infection = ?", new String[] { filename });
                if ((cursor == null) || (!cursor.moveToFirst())) {
                    throw new RuntimeException("SQL query \"SELECT COUNT(*) FROM ignored_infection WHERE Infection = ?\" failed");
                }
                return cursor.getInt(0) > 0;
            } catch (Exception e) {
                Log.e("isInfectionIgnored failed for filename \"" + filename + "\"", e);
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes only the row in the infection table; rows for the same path in infection_type and
     * ignored_infection are not touched here.
     */
    public void removeFromInfectionList(final InternalInfection infection) {
        try {
            // Rows are matched by the infection's absolute path string, so they must have been
            // stored under that same form of the path.
            database.executeSql("DELETE FROM infection WHERE Filename = ?", new String[] { infection.getFilePath().getAbsolutePath() });
        } catch (Exception e) {
            Log.e("removeFromInfectionList failed for " + infection.getFilePath().getAbsolutePath(), e);
        }
    }

    /**
     * Passing true adds an ignored_infection row for the path and passing false removes all rows
     * for it. The readers derive their Ignored flag and the unignored count from this table, and
     * the infection row itself is not changed.
     */
    public void setInfectionIgnored(final Infection infection, final boolean ignored) {
        try {
            database.executeSql(ignored ?
                    "INSERT INTO ignored_infection (Infection) VALUES(?)" :
                    "DELETE FROM ignored_infection WHERE Infection = ?",
                    new String[] { infection.getFilePath().getAbsolutePath() });
        } catch (Exception e) {
            Log.e("setInfectionIgnored failed for " + infection.getFilePath().getAbsolutePath(), e);
        }
    }
}
