/*
 * Checked exception for download failures; the message form puts the text in quotes after
 * "Exception: ", so "timeout" becomes Exception: "timeout".
 */
package com.telnolin.android.internal.utils.updating;

public final class NetworkException extends Exception {
    public static final long serialVersionUID = 553362067810846195L;

    public NetworkException() {
        super();
    }

    public NetworkException(final String message) {
        super("Exception: \"" + message + "\"");
    }
}
