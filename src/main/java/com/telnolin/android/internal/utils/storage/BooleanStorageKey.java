/*
 * Typed key for a boolean setting: it registers under its name with a boolean default and no
 * flags, and routes reads and writes to the boolean accessors of KeyValueStorage.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import unnamed.KeyValueStorage;

public final class BooleanStorageKey extends StorageKey<Boolean> {

    public BooleanStorageKey(final String name, final boolean defaultValue) {
        super(name, boolean.class, Boolean.valueOf(defaultValue), 0);
    }

    @Override
    public Boolean doGet(final Context context) {
        return KeyValueStorage.getBoolean(context, this);
    }

    @Override
    public boolean doSet(final Context context, final Boolean value) {
        return KeyValueStorage.setBoolean(context, this, value);
    }
}
