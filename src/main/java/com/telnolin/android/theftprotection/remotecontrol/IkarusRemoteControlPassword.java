package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.password.Password;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides methods for password handling.
 * <p>
 * There are methods available to save, remove and check passwords. Also,
 * listeners provide notifications via callbacks which get called after a
 * password is saved or removed.
 * 
 * @see IkarusRemoteControlPasswordListener
 * @see #savePassword(Context, String)
 * @see #clearPassword(Context)
 */
@ClassEncryption
@StringEncryption
public final class IkarusRemoteControlPassword {

	/**
	 * Guards only registration and removal of listeners. The list is copy-on-write, so the
	 * notification loops walk a snapshot.
	 */
	public static final Object lock = new Object();
	public static final List<IkarusRemoteControlPasswordListener> listeners = new CopyOnWriteArrayList<IkarusRemoteControlPasswordListener>();
	/**
	 * A single shared instance; every save, clear and comparison in this class goes through it.
	 */
	public static final Password password = new Password(
			RemoteControlPasswordStorageKeys.STORAGE_KEY_NOT_HASHED,
			RemoteControlPasswordStorageKeys.STORAGE_KEY);

	/**
	 * Listeners are called on the thread that cleared or saved the password.
	 */
	public static void notifyPasswordRemoved() {
		for (IkarusRemoteControlPasswordListener l : listeners) {
			l.onRemoteControlPasswordRemoved();
		}
	}

	public static void notifyPasswordSaved() {
		for (IkarusRemoteControlPasswordListener l : listeners) {
			l.onRemoteControlPasswordSaved();
		}
	}

	/**
	 * Removes the password, if present. Otherwise, does nothing.
	 * 
	 * @param context
	 *            The application's context
	 */
	public static void clearPassword(Context context) {
		// Listeners are notified even when no password was stored.
		password.clearPassword(context);
		notifyPasswordRemoved();
	}

	/**
	 * Returns if a specified password equals the stored password.
	 * 
	 ** @param context
	 *            The application's context
	 ** @param password
	 *            The password to check, usually specified by the user.
	 * @return <code>true</code> if <code>password</code> equals the stored
	 *         password, <code>false</code> otherwise
	 */
	public static boolean equalsSavedPassword(Context context, String password) {
		// The receiver uses this comparison whenever a password is saved here. The device locker
		// password is used only when none is saved here.
		return IkarusRemoteControlPassword.password.equalsSavedPassword(context, password);
	}

	/**
	 * Checks if a password was set before.
	 * 
	 * @param context
	 *            The application's context
	 * @return <code>true</code>, if a password was set before with
	 *         {@link #savePassword(Context, String)}
	 */
	public static boolean isPasswordSaved(Context context) {
		return IkarusRemoteControlPassword.password.isPasswordSaved(context);
	}

	/**
	 * Registers a listener which will be notified when changes to the password
	 * storage happen.
	 * 
	 * @param listener
	 *            The listener to add, or <code>null</code> (which has no effect
	 *            anyway).
	 * 
	 */
	public static void registerListener(IkarusRemoteControlPasswordListener listener) {
		synchronized (lock) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Saves the specified password, overwriting any existing password.
	 * 
	 * @param context
	 *            The application's context
	 * @param password
	 *            The password to store, e.g. an adequate password specified by
	 *            the user during a password dialog
	 */
	public static void savePassword(Context context, String password) {
		// Listeners are notified after the password has been stored, so their callbacks see the
		// new state.
		IkarusRemoteControlPassword.password.savePassword(context, password);
		notifyPasswordSaved();
	}

	/**
	 * Unregisters a listener.
	 * 
	 * @param listener
	 *            The listener to remove, or <code>null</code> (which has no
	 *            effect anyway).
	 */
	public static void unregisterListener(IkarusRemoteControlPasswordListener listener) {
		synchronized (lock) {
			if (listener != null) {
				listeners.remove(listener);
			}
		}
	}
}
