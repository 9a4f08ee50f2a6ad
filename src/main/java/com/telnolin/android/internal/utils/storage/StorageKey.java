/*
 * Base class for named, typed settings keys: each subclass supplies doGet and doSet against its
 * storage, and get and set wrap them with optional logging. Every constructed key joins a shared
 * registry, and equality depends only on the concrete class plus the name, so hash-based
 * collections treat two keys of the same class and name as one. Static newInstance overloads
 * choose the subclass from the default value's type.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class StorageKey<Value> {
    /**
     * Gains a key in every constructor; a later key with the same class and name is not added, so
     * the first one stays registered. Writes lock on the set itself.
     */
    public static final Set<StorageKey<?>> REGISTRY = new HashSet<StorageKey<?>>();
    /**
     * When true, get and set log the key name and value at info level; volatile so a change on one
     * thread is seen by others.
     */
    public static volatile boolean logging = false;
    public final String name;
    public final Class<?> type;
    public final Value defaultValue;
    /**
     * Bit within flags: flags 5 has it set, flags 3 does not.
     */
    public static final int MUST_NOT_BE_NEGATIVE = 4;
    public final int flags;

    public StorageKey(final String name, final Class<?> type, final Value defaultValue,
            final int flags) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.flags = flags;
        synchronized (REGISTRY) {
            REGISTRY.add(this);
        }
    }

    public abstract Value doGet(final Context context);

    public abstract boolean doSet(final Context context, final Value value);

    /**
     * Equality needs the same concrete class and equal names, with two null names counting as
     * equal; type, default and flags are ignored, so two IntegerStorageKeys named "x" with
     * defaults 1 and 2 are equal.
     */
    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        final StorageKey<?> otherStorageKey = (StorageKey<?>) other;
        if (this.name == null) {
            if (otherStorageKey.getName() != null) {
                return false;
            }
        } else if (!this.name.equals(otherStorageKey.getName())) {
            return false;
        }
        return true;
    }

    public final Value get(final Context context) {
        final Value value = doGet(context);
        if (StorageKey.logging) {
            Log.i("Getting " + this.name + ": " + value);
        }
        return value;
    }

    public final Value getDefaultValue() {
        return this.defaultValue;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Depends only on the name, matching equals: 31 plus the name's hash, or 31 for a null name.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.name == null ? 0 : this.name.hashCode());
        return result;
    }

    public final boolean isMustNotBeNegative() {
        return (this.flags & MUST_NOT_BE_NEGATIVE) == MUST_NOT_BE_NEGATIVE;
    }

    public final boolean set(final Context context, final Value value) {
        if (StorageKey.logging) {
            Log.i("Setting " + this.name + ": " + value);
        }
        return doSet(context, value);
    }

    /**
     * An int default selects this overload over the long one, so newInstance("x", 5) gives an
     * IntegerStorageKey; pass 5L to get a LongStorageKey.
     */
    public static IntegerStorageKey newInstance(final String name, final int defaultValue) {
        return newInstance(name, defaultValue, 0);
    }

    public static IntegerStorageKey newInstance(final String name, final int defaultValue,
            final int flags) {
        return new IntegerStorageKey(name, defaultValue, flags);
    }

    public static LongStorageKey newInstance(final String name, final long defaultValue) {
        return newInstance(name, defaultValue, 0);
    }

    public static LongStorageKey newInstance(final String name, final long defaultValue,
            final int flags) {
        return new LongStorageKey(name, defaultValue, flags);
    }

    public static BooleanStorageKey newInstance(final String name, final boolean defaultValue) {
        return new BooleanStorageKey(name, defaultValue);
    }

    public static StringStorageKey newInstance(final String name, final String defaultValue) {
        return new StringStorageKey(name, defaultValue);
    }

    public static StringSetStorageKey newInstance(final String name,
            final Set<String> defaultValue) {
        return new StringSetStorageKey(name, defaultValue);
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
