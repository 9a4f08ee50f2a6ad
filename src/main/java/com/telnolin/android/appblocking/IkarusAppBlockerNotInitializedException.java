/*
 * Unchecked exception that IkarusAppBlocker.checkInitialized throws while no block-screen activity
 * class has been set.
 */
package com.telnolin.android.appblocking;

/**
 * {@code IkarusAppBlocker} was not initialized.
 *
 */
public final class IkarusAppBlockerNotInitializedException extends RuntimeException {

    public static final long serialVersionUID = 3203212941395474614L;

    public IkarusAppBlockerNotInitializedException() {
        super();
    }
}
