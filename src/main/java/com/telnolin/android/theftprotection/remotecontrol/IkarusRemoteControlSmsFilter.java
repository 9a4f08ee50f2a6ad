package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

/**
 * Can be implemented in order to restrict which received SMS are considered
 * as remote commands, e.g. to accept commands only from certain senders. The
 * filter is used to check every received SMS before it is parsed for a
 * command.
 * 
 * @see IkarusRemoteControl#setFilter(IkarusRemoteControlSmsFilter)
 */
public abstract class IkarusRemoteControlSmsFilter {

	/**
	 * Provides information about whether or not a received SMS should be looked
	 * at in order to detect and execute remote control commands.
	 * 
	 * @param context
	 *            The application's context
	 * @param sender
	 *            The sender of the currently checked SMS
	 * @param messageText
	 *            The text of the currently checked SMS
	 * @return <code>true</code> if this SMS should be looked at, or
	 *         <code>false</code> if the SMS should be ignored and all
	 *         further processing ceases.
	 */
	public abstract boolean treatAsRemoteCommand(Context context, String sender, String messageText);

	/**
	 * The receiver calls this while holding its lock, once per SMS part. Returning false skips all
	 * parsing, and the broadcast is not aborted.
	 */
	public final boolean checkRemoteCommand(Context context, String sender, String messageText) {
		return treatAsRemoteCommand(context, sender, messageText);
	}
}
