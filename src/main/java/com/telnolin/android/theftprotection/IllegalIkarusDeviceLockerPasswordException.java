package com.telnolin.android.theftprotection;

/**
 * Thrown upon the attempt to set an illegal device lock password.
 */
public final class IllegalIkarusDeviceLockerPasswordException extends RuntimeException {

	public static final long serialVersionUID = 1912738003752323788L;

	/**
	 * The message is fixed and gives no reason why the password was refused.
	 */
	public IllegalIkarusDeviceLockerPasswordException() {
		super("Illegal password");
	}

}
