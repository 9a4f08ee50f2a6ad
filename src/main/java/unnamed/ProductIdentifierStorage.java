/*
 * Reads and writes one stored string, the product identifier of the last database update, under a
 * key named in the namespace of the update storage keys; both methods need a Context to reach the
 * storage.
 */
package unnamed;

import android.content.Context;

import com.telnolin.android.databaseupdates.UpdateStorageKeys;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

/**
 * The product identifier of the last database update; null until one reached its main file.
 */
public final class ProductIdentifierStorage {
    /**
     * The null default makes getLastUsedProductIdentifier return null while nothing has been
     * stored.
     */
    public static final StringStorageKey lastUsedProductIdentifierKey =
            StorageKey.newInstance(UpdateStorageKeys.qualifyKey("lastUsedProductIdentifier"), (String) null);

    public static void storeProductIdentifier(Context context, String productIdentifier) {
        lastUsedProductIdentifierKey.set(context, productIdentifier);
    }

    public static String getLastUsedProductIdentifier(Context context) {
        return lastUsedProductIdentifierKey.get(context);
    }
}
