package com.telnolin.android.appblocking;

/**
 * An illegal argument was provided to one of the {@code IkarusAppBlocker} API methods.
 *
 */
public final class IkarusAppBlockerIllegalPackageNameException extends RuntimeException {

    public static final long serialVersionUID = -5244416173913352312L;

    /**
     * Thrown by unlockAppByPassword when the package name is empty.
     */
    public IkarusAppBlockerIllegalPackageNameException(String message) {
        super(message);
    }
}
