/*
 * Typed key for an int setting whose reads and writes go to the integer accessors of
 * KeyValueStorage; unlike the boolean and string keys it takes flags, such as the
 * must-not-be-negative bit.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import unnamed.KeyValueStorage;

public final class IntegerStorageKey extends StorageKey<Integer> {

    public IntegerStorageKey(final String name, final int defaultValue, final int flags) {
        super(name, int.class, Integer.valueOf(defaultValue), flags);
    }

    @Override
    public Integer doGet(final Context context) {
        return KeyValueStorage.getInteger(context, this);
    }

    @Override
    public boolean doSet(final Context context, final Integer value) {
        return KeyValueStorage.setInteger(context, this, value);
    }
}
