/*
 * Defines the schema of the privacy control SQLite database and hands out one shared instance per
 * process. The Database base class is given the name and version, and onCreate builds both tables
 * when the file is first made.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnolin.android.internal.utils.database.Database;

/**
 * The privacy control database behind PermissionWeightStore: table weights (permission name,
 * weight as text) and table settings (key, value as text). Column order matters, since
 * PermissionWeightStore reads "SELECT * FROM weights" by position.
 */
public final class SqlDatabase extends Database {

    public static final String DATABASE_NAME = "privacycontrol.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Created lazily by the synchronized getInstance; it is built on the application context, so
     * the static field keeps no activity alive.
     */
    public static SqlDatabase instance;

    public SqlDatabase(final Context context) {
        super(context, DATABASE_VERSION, DATABASE_NAME);
    }

    public static synchronized SqlDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new SqlDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Primary keys let INSERT OR REPLACE overwrite an existing row.
        db.execSQL("CREATE TABLE weights (permission_name TEXT PRIMARY KEY, weight TEXT NOT NULL)");
        // The key is unique, while the value may be null.
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    /**
     * With DATABASE_VERSION at 1 there is no older schema, so the method performs no migration
     * step.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
