/*
 * Unchecked exception that IkarusAppLaunchDetector.checkInitialized throws while no polling
 * Handler is set.
 */
package com.telnolin.android.appblocking;

public final class IkarusAppLaunchDetectorNotInitializedException extends RuntimeException {

    public static final long serialVersionUID = 4255864676442339971L;

    public IkarusAppLaunchDetectorNotInitializedException() {
        super();
    }
}
