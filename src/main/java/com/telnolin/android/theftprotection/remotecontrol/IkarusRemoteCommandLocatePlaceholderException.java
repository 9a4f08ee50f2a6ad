package com.telnolin.android.theftprotection.remotecontrol;

/**
 * An exception which is thrown when there is an invalid usage of placeholders
 * when specifying a message of a predefined locate remote command. See
 * {@link IkarusRemoteCommandLocate#IkarusRemoteCommandLocate(String, String)}.
 */
public final class IkarusRemoteCommandLocatePlaceholderException extends IllegalArgumentException {

	
	public static final long serialVersionUID = -3731989396689321542L;

	/**
	 * Constructs an exception with a detail message.
	 * 
	 * @param message
	 *            the detail message of the exception. Explains the invalid
	 *            parameter.
	 */
	public IkarusRemoteCommandLocatePlaceholderException(String message) {
		// The rejected format is put in front of the hint. For the format "Location", the message
		// reads "Location does not contain any %s placeholder".
		super(message + " does not contain any %s placeholder");
	}

}
