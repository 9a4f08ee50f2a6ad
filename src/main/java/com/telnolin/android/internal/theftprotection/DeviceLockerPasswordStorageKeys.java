/*
 * Declares the two string keys under which the locker password is stored: one for the hash and one
 * for the password as entered, each under its own preference name.
 */
package com.telnolin.android.internal.theftprotection;

import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

/**
 * The stores of the device locker password; both read as an empty string until a value is
 * stored.
 */
public final class DeviceLockerPasswordStorageKeys {

	public static final StringStorageKey STORAGE_KEY =
			StorageKey.newInstance("com.telnolin.android.theftprotection.passwordHash", "");

	public static final StringStorageKey STORAGE_KEY_NOT_HASHED =
			StorageKey.newInstance("com.telnolin.android.theftprotection.passwordNotHashed", "");
}
