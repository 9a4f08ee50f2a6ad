/*
 * Checked exception without a message, thrown for example when reading a downloaded file fails.
 */
package com.telnolin.android.internal.utils.updating;

public final class FileSystemException extends Exception {
    public static final long serialVersionUID = -1730701986056159504L;
}
