/*
 * Defines the two string storage keys, both defaulting to empty, that IkarusAppBlockerPassword
 * hands to its Password object for storing the unlock password.
 */
package com.telnolin.android.appblocking;

import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

public class AppBlockerPasswordStorageKeys {

    public static final StringStorageKey STORAGE_KEY =
            StorageKey.newInstance("com.telnolin.android.appblocking.passwordHash", "");
    public static final StringStorageKey STORAGE_KEY_NOT_HASHED =
            StorageKey.newInstance("com.telnolin.android.appblocking.passwordNotHashed", "");
}
