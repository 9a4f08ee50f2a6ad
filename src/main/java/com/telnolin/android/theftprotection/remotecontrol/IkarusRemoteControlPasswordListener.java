package com.telnolin.android.theftprotection.remotecontrol;

/**
 * Allows to get notification when the Remote Control password changes.
 * 
 * @see IkarusRemoteControlPassword#registerListener(IkarusRemoteControlPasswordListener)
 */
public interface IkarusRemoteControlPasswordListener {

	/**
	 * Called when a password for the Remote Control was removed. Hint: If you
	 * have a user interface, there should not be a password at the end of this
	 * method.
	 */
	public void onRemoteControlPasswordRemoved();

	/**
	 * Called when a password for the Remote Control was saved. Hint: If you
	 * have a user interface, there should be a password at the end of this
	 * method.
	 */
	public void onRemoteControlPasswordSaved();

}
