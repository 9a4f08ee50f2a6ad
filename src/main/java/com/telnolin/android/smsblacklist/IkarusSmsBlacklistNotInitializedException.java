/*
 * Unchecked error raised when SMS blacklist code runs before initialize has stored its context or
 * handler.
 */
package com.telnolin.android.smsblacklist;

public final class IkarusSmsBlacklistNotInitializedException extends RuntimeException {

    public static final long serialVersionUID = 1279768568116081289L;

    public IkarusSmsBlacklistNotInitializedException() {
        super("IKARUS SMS blacklist not initialized");
    }
}
