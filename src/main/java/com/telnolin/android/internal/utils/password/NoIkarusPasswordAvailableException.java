/*
 * Thrown by Password.equalsSavedPassword when neither an encrypted password nor a hash is stored.
 */
package com.telnolin.android.internal.utils.password;

public final class NoIkarusPasswordAvailableException extends RuntimeException {
	public static final long serialVersionUID = -1878619444889736140L;

	public NoIkarusPasswordAvailableException() {
		super("No password was previosly saved");
	}
}
