/*
 * Holds one process-wide flag that callers read through useDefaultParameterC; it starts true.
 */
package com.telnolin.android.internal.databaseupdates;

/**
 * Decides whether database update tasks add the default "C" parameter (the local database
 * version) to the main file URL.
 */
public final class UrlParameterSwitch {
    /**
     * volatile, so a write from one thread is seen by readers on other threads without locking.
     */
    public static volatile boolean defaultParameterC = true;

    public static boolean useDefaultParameterC() {
        return defaultParameterC;
    }
}
