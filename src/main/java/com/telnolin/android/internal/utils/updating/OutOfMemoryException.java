/*
 * Checked exception without a message, which doInBackground maps to the out-of-memory result.
 */
package com.telnolin.android.internal.utils.updating;

public final class OutOfMemoryException extends Exception {
    public static final long serialVersionUID = -6219874578286826238L;
}
