/*
 * Defines the schema of the infection database. It has one row per infected file keyed by file
 * name, plus at most one type row and one ignore row per infection, each keyed by that same file
 * name.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnolin.android.internal.utils.database.Database;

/**
 * The SQLite database of InfectionDatabase. The type and ignore rows of an infection go with it
 * when it is deleted.
 */
public final class SqlDatabaseHelper extends Database {

    public static final String DATABASE_NAME = "infections.db";
    public static final int DATABASE_VERSION = 1;

    public SqlDatabaseHelper(final Context context) {
        super(context, DATABASE_VERSION, DATABASE_NAME);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Because Filename is the primary key, a file is recorded at most once; WhenFound must be
        // set, while the signature, package and system flag may be null.
        db.execSQL("CREATE TABLE infection (Filename TEXT PRIMARY KEY, WhenFound TEXT NOT NULL, SignatureName TEXT, "
                + "SignatureId INTEGER, PackageName TEXT, SystemApp INTEGER)");
        // Infection is both the primary key and the reference, so each infection has at most one
        // type row.
        db.execSQL("CREATE TABLE infection_type (Infection TEXT PRIMARY KEY REFERENCES infection (Filename) ON DELETE CASCADE, "
                + "InfectionType INTEGER)");
        db.execSQL("CREATE TABLE ignored_infection (Infection TEXT PRIMARY KEY REFERENCES infection (Filename) ON DELETE CASCADE)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Version 1 is the only schema so far.
    }
}
