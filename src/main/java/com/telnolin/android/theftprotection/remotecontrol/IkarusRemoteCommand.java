package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import unnamed.RemoteControlSettings;

/**
 * The base class for all remote commands.
 * <p>
 * Defines the interface of each command:
 * <ul>
 *   <li>{@link #execute(Context, String)}</li>
 *   <li>{@link #doExecute(Context)}</li>
 *   <li>{@link #getSender(Context)}</li>
 * </ul>
 * 
 * @see IkarusRemoteControl#addCommand(String, IkarusRemoteCommand)
 */
public abstract class IkarusRemoteCommand {
	
	/**
	 * Executes the command. To be implemented by subclasses.
	 * 
	 * @param context
	 *            The application's context
	 */
	public abstract void doExecute(Context context);

	/**
	 * Returns the sender of the currently executing remote command.
	 * 
	 * @param context
	 *            The application's context
	 */
	public static String getSender(Context context) {
		// Reads the sender stored by the most recent execute call. The value is shared, so
		// overlapping executions see whichever sender was stored last.
		return RemoteControlSettings.sender.get(context);
	}

	/**
	 * Saves the sender, then executes the command.
	 * 
	 * @param context
	 *            The application's context
	 * @param sender
	 *            The sender of the remote command
	 */
	public final void execute(Context context, String sender) {
		// The sender is stored before doExecute runs, so subclasses can reply through getSender.
		// The method is final, so no subclass can skip this step.
		RemoteControlSettings.sender.set(context, sender);

		doExecute(context);
	}
}
