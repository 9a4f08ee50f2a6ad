package com.telnolin.android.databaseupdates;

/**
 * Base class for exceptions thrown by the IKARUS database updater.
 * 
 * This run-time exception class is the base class for all throwable classes
 * matching the operations of the IKARUS database updater.
 */
public abstract class IkarusDatabaseUpdaterException extends RuntimeException {
    public static final long serialVersionUID = 189457055947821650L;

    /**
     * Unchecked, so callers need not declare it; each subclass passes a fixed message.
     */
    public IkarusDatabaseUpdaterException(String message) {
        super(message);
    }
}
