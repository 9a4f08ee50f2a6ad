package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

/**
 * Must be implemented in order to handle received commands with the wrong
 * password, e.g. to inform the phone owner about unauthorized attempts.
 * 
 * @see IkarusRemoteControl#setWrongPasswordHandler(IkarusRemoteControlWrongPasswordHandler)
 */
public abstract class IkarusRemoteControlWrongPasswordHandler {

	/**
	 * The command and givenPassword are the trimmed tokens taken from the SMS text.
	 */
	public abstract void onWrongPassword(Context context, String sender, String command,
			String givenPassword);

	/**
	 * The receiver calls this while holding its lock, on the thread running onReceive rather than
	 * on the command handler's thread.
	 */
	public final void dispatchWrongPassword(Context context, String sender, String command, String givenPassword) {
		onWrongPassword(context, sender, command, givenPassword);
	}
}
