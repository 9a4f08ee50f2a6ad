/*
 * Reads and writes typed values in one private SharedPreferences file, using each key's name and
 * default. Writes use commit, so each setter blocks until the value is on disk and returns whether
 * that worked. A refused negative value also returns false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.IntegerStorageKey;
import com.telnolin.android.internal.utils.storage.LongStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringSetStorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's own SharedPreferences file behind every StorageKey. A missing value reads as the key's
 * default; a negative value for a MUST_NOT_BE_NEGATIVE key is refused and not stored.
 */
public final class KeyValueStorage {

    public static final String PREFERENCES_NAME = "sdk_storage";

    private KeyValueStorage() {
    }

    private static SharedPreferences getPreferences(final Context context) {
        // Going through the application context means every caller reaches the same file, whatever
        // context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(final Context context, final BooleanStorageKey key) {
        // The key's default is returned when nothing is stored, boxed into Boolean.
        return getPreferences(context).getBoolean(key.name, key.defaultValue);
    }

    public static boolean setBoolean(final Context context, final BooleanStorageKey key, final Boolean value) {
        // value is unboxed for putBoolean, so null throws NullPointerException.
        return getPreferences(context).edit().putBoolean(key.name, value).commit();
    }

    public static Integer getInteger(final Context context, final IntegerStorageKey key) {
        return getPreferences(context).getInt(key.name, key.defaultValue);
    }

    public static boolean setInteger(final Context context, final IntegerStorageKey key, final Integer value) {
        // For example, -1 for a MUST_NOT_BE_NEGATIVE key returns false and keeps the old value. A
        // null value throws on unboxing.
        if (key.isMustNotBeNegative() && value < 0) {
            return false;
        }
        return getPreferences(context).edit().putInt(key.name, value).commit();
    }

    public static Long getLong(final Context context, final LongStorageKey key) {
        return getPreferences(context).getLong(key.name, key.defaultValue);
    }

    public static boolean setLong(final Context context, final LongStorageKey key, final Long value) {
        // The same rule as for integers: a negative value for a MUST_NOT_BE_NEGATIVE key is
        // refused before anything is written.
        if (key.isMustNotBeNegative() && value < 0) {
            return false;
        }
        return getPreferences(context).edit().putLong(key.name, value).commit();
    }

    public static String getString(final Context context, final StringStorageKey key) {
        return getPreferences(context).getString(key.name, key.defaultValue);
    }

    public static boolean setString(final Context context, final StringStorageKey key, final String value) {
        return getPreferences(context).edit().putString(key.name, value).commit();
    }

    public static Set<String> getStringSet(final Context context, final StringSetStorageKey key) {
        final Set<String> value = getPreferences(context).getStringSet(key.name, key.defaultValue);
        // A copy is returned because the set given by SharedPreferences must not be modified;
        // callers may change the copy freely.
        return value == null ? null : new HashSet<String>(value);
    }

    public static boolean setStringSet(final Context context, final StringSetStorageKey key, final Set<String> value) {
        // SharedPreferences treats a null set as removing the key, so later reads give the
        // default.
        return getPreferences(context).edit().putStringSet(key.name, value).commit();
    }
}
