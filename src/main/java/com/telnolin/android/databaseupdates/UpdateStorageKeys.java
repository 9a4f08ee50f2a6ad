package com.telnolin.android.databaseupdates;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;

/**
 * This class provides the keys of the options which define the behavior of
 * database downloading procedures.
 */
public class UpdateStorageKeys {
    /**
     * Prefixes the given key with the package name.
     */
    static public String qualifyKey(String key) {
        // "downloadUdb" becomes "com.telnolin.android.databaseupdates.downloadUdb", which
        // keeps stored keys apart from those of other packages.
        return "com.telnolin.android.databaseupdates." + key;
    }

    /**
     * This key stores the flag that selects the update database files
     * ("androidvdbudb") instead of the ordinary database files ("androidvdb").
     */
    static public final BooleanStorageKey udbDownloadEnabledKey = StorageKey.newInstance(qualifyKey("downloadUdb"), true);
}
