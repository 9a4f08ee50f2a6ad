/*
 * Unchecked exception for a download buffer size of zero or less; its message includes the
 * rejected value.
 */
package com.telnolin.android.privacycontrol;

public final class IllegalPrivacyControlDownloadBufferSizeException extends RuntimeException {
    public static final long serialVersionUID = 3899350604488637877L;
    
    public IllegalPrivacyControlDownloadBufferSizeException(int bufferSize) {
        super("HTTP download buffer size must be greater than 0, is " + bufferSize);
    }
}
