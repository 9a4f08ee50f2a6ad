package com.telnolin.android.theftprotection.remotecontrol;

/**
 * This exception is thrown if methods of {@link IkarusRemoteControl} are used before a call to
 * {@link IkarusRemoteControl#initialize(android.content.Context, android.os.Handler)} happens.
 * 
 * @see IkarusRemoteControl#initialize(android.content.Context, android.os.Handler)
 */
public final class IkarusRemoteControlNotInitializedException extends RuntimeException {
	public static final long serialVersionUID = -3663135632147165851L;

	/**
	 * Constructs an exception.
	 */
	public IkarusRemoteControlNotInitializedException() {
		// Thrown through checkInitialized by most IkarusRemoteControl methods, until initialize
		// has run once.
		super("Acme Remote Control not initialized");
	}
}
