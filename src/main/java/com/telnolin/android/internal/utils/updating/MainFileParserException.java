/*
 * Checked exception with a message, thrown when the main file lacks an expected tag, URL or key.
 */
package com.telnolin.android.internal.utils.updating;

public final class MainFileParserException extends Exception {

    public static final long serialVersionUID = 8902817380383412820L;

    public MainFileParserException(final String message) {
        super(message);
    }

}
