package com.telnolin.android.theftprotection.remotecontrol;

/**
 * This listener allows to get notified about called remote commands.
 * <p>
 * There are methods for every predefined remote command, e.g.
 * {@link #onRemoteCommandLock()}. If you have added a predefined remote command via
 * {@link IkarusRemoteControl#addCommand(String, IkarusRemoteCommand)}, each
 * execution of it will result in a call to one of these methods.
 * 
 * @see IkarusRemoteControl#registerListener(IkarusRemoteCommandListener)
 * @see IkarusRemoteControl#unregisterListener(IkarusRemoteCommandListener)
 */
public interface IkarusRemoteCommandListener {
	
	/**
	 * A notification listener which gets notified if the permission(s) for a
	 * remote command (and its follow-up action) are not available.
	 * 
	 * @param permission
	 *            The missing permission
	 */
	public void onPermissionNotAvailable(String permission);

	/**
	 * A notification listener which gets notified when a {@link IkarusRemoteCommandAlarm} is performed.
	 */
	public void onRemoteCommandAlarm();

	/**
	 * A notification listener which gets notified when the predefined remote
	 * LOCATE command is executed successfully. Note that this is called
	 * <strong>after</strong> having sent the location information in the
	 * reply SMS.
	 * <p>
	 * <strong>Note:</strong> This may not be executed in the UI thread! 
	 */
	public void onRemoteCommandLocate();

	/**
	 * A notification listener which gets notified when the device lock is
	 * activated, i. e. when the remote command LOCK is executed.
	 * <p>
	 * <strong>Note:</strong> This may not be executed in the UI thread!
	 */
	public void onRemoteCommandLock();

	/**
	 * A notification listener which gets notified when the predefined wipe
	 * command is executed, right before the device is wiped.
	 * <p>
	 * The wipe method is described in
	 * {@link IkarusDeviceWiper#wipeDevice(Context, IkarusDeviceWiper.Scope)}.
	 * <p>
	 * <strong>Note:</strong> This may not be executed in the UI thread!
	 */
	public void onRemoteCommandWipe();
}
