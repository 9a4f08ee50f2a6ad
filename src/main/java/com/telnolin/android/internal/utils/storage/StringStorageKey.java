/*
 * Key for a string setting with no flags, whose get and set go to the string accessors of
 * KeyValueStorage; the default string is kept as passed, null included.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import unnamed.KeyValueStorage;

public final class StringStorageKey extends StorageKey<String> {

    public StringStorageKey(final String name, final String defaultValue) {
        super(name, String.class, defaultValue, 0);
    }

    @Override
    public String doGet(final Context context) {
        return KeyValueStorage.getString(context, this);
    }

    @Override
    public boolean doSet(final Context context, final String value) {
        return KeyValueStorage.setString(context, this, value);
    }
}
