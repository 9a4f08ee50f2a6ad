/*
 * Key for a set-of-strings setting: its type token is the raw Set class, it carries no flags, and
 * reads and writes go to the string-set accessors of KeyValueStorage, with the default held as
 * given.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import java.util.Set;

import unnamed.KeyValueStorage;

public final class StringSetStorageKey extends StorageKey<Set<String>> {

    public StringSetStorageKey(final String name, final Set<String> defaultValue) {
        super(name, Set.class, defaultValue, 0);
    }

    @Override
    public Set<String> doGet(final Context context) {
        return KeyValueStorage.getStringSet(context, this);
    }

    @Override
    public boolean doSet(final Context context, final Set<String> value) {
        return KeyValueStorage.setStringSet(context, this, value);
    }
}
