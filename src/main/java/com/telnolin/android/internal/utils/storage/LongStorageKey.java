/*
 * Typed key for a long setting that delegates get and set to the long accessors of
 * KeyValueStorage; the default is boxed once at construction and the caller's flags are kept for
 * checks like isMustNotBeNegative.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import unnamed.KeyValueStorage;

public final class LongStorageKey extends StorageKey<Long> {

    public LongStorageKey(final String name, final long defaultValue, final int flags) {
        super(name, long.class, Long.valueOf(defaultValue), flags);
    }

    @Override
    public Long doGet(final Context context) {
        return KeyValueStorage.getLong(context, this);
    }

    @Override
    public boolean doSet(final Context context, final Long value) {
        return KeyValueStorage.setLong(context, this, value);
    }
}
