package com.telnolin.android.theftprotection;

/**
 * Thrown by
 * {@link IkarusDeviceWiper#wipeDevice(android.content.Context, IkarusDeviceWiper.Scope)}
 * if wiping internal data fails with a {@link SecurityException}, which usually means that the
 * user has removed the app as a device administrator. If you catch this exception you should
 * prompt the user to re-enable your app as a device administrator.
 */
public final class IkarusNotDeviceAdministratorException extends Exception {

	/**
	 * Fixed so serialized instances stay readable. Changing it breaks deserializing older forms.
	 */
	public static final long serialVersionUID = -7717359967044231077L;

	/**
	 * A null reason yields the text "null" after the prefix.
	 */
	public IkarusNotDeviceAdministratorException(String reason) {
		super("App is not set as device administrator: " + reason);
	}

}
