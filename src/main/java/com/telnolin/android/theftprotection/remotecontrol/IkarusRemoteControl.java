package com.telnolin.android.theftprotection.remotecontrol;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SmsSender;
import com.telnolin.android.theftprotection.IkarusAlarm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.CommandRegistry;
import unnamed.RemoteControlSettings;

/**
 * <p>
 * This class allows you to add backend-independent support for remotely sending
 * commands like lock, wipe and locate via SMS. 
 * </p>
 * A command consists of the command key and the password, separated by the
 * message separator (see {@link #setMessageSeparator(Context, String)}). An
 * example with a space as separator:
 * 
 * <pre>
 * LOCATE SECRET
 * </pre>
 * 
 * The password is the one saved using
 * {@link IkarusRemoteControlPassword#savePassword(Context, String)} or, if
 * there is none, the device locker password. Commands are only processed if
 * such a non-empty password is saved. If password checking is disabled using
 * {@link #enablePasswordCheck(boolean)}, the command key alone is accepted
 * as well.
 * <p>
 * <strong>List of predefined commands</strong>: <br>
 * There are the following predefined commands available:
 * <ul>
 * <li>{@link IkarusRemoteCommandLock}</li>
 * <li>{@link IkarusRemoteCommandWipe}</li>
 * <li>{@link IkarusRemoteCommandLocate}</li>
 * <li>{@link IkarusRemoteCommandAlarm}</li>
 * </ul>
 * <strong>Example usage</strong>:
 * 
 * <pre>
 * IkarusRemoteControl.initialize(context);
 * 
 * IkarusRemoteControl.addCommand(&quot;LOCK&quot;, new IkarusRemoteCommandLock(&quot;Device locked&quot;, &quot;Device could not be locked&quot;));
 * IkarusRemoteControl.addCommand(&quot;LOCATE&quot;, new IkarusRemoteCommandLocate(&quot;Please help me find my device! Last known position until %s&quot;, &quot;LOCATE failed&quot;));
 * </pre>
 * 
 * @see #addCommand(String, IkarusRemoteCommand)
 * @see #registerListener(IkarusRemoteCommandListener)
 * @see IkarusRemoteControlPassword
 * @see IkarusAlarm
 * @see IkarusLocationTracking
 * @see #setMessageSeparator(Context, String)
 * @see #getMessageSeparator(Context)
 */
public final class IkarusRemoteControl {
	/**
	 * Never contains null or duplicates; registerListener enforces both. Copy-on-write, so a
	 * notification loop walks a snapshot while listeners are added or removed.
	 */
	public static final List<IkarusRemoteCommandListener> listeners = new CopyOnWriteArrayList<IkarusRemoteCommandListener>();
	/**
	 * Guards initialized, changes to listeners, and commandRegistry.
	 */
	public static final Object lock = new Object();
	public static final CommandRegistry commandRegistry = new CommandRegistry();
	/**
	 * Set to true only by initialize and never reset.
	 */
	public static boolean initialized = false;
	/**
	 * Volatile because it is read and written without lock, possibly from different threads.
	 */
	public static volatile boolean caseInsensitiveKeys = false;
	/**
	 * Used by sendSms for the SEND_SMS permission check. It is overwritten on every initialize
	 * call, including repeated ones.
	 */
	public static Context appContext;

	/**
	 * Throws IkarusRemoteControlNotInitializedException until initialize has run once.
	 */
	public static void checkInitialized() {
		// to be called inside synchronized block
		if (!initialized) {
			throw new IkarusRemoteControlNotInitializedException();
		}
	}

	/**
	 * Adds a custom remote command.
	 * 
	 * @param key
	 *            The key which needs to be reported via SMS in order to execute
	 *            the command, must not be null.
	 * @param command
	 *            The command to register, must not be null.
	 */
	public static void addCommand(String key, IkarusRemoteCommand command) {
		// The null checks run before the initialization check. A null argument therefore gives
		// NullPointerException even before initialize.
		if (key == null) {
			throw new NullPointerException("key cannot be null");
		}

		if (command == null) {
			throw new NullPointerException("command cannot be null");
		}

		synchronized (lock) {
			checkInitialized();
			commandRegistry.add(key, command);
		}
	}

	/**
	 * When a key for a remote control command is received via SMS, this
	 * determines whether the system does a case insensitive comparison or not.
	 * 
	 * @return <code>true</code> if comparision is case insensitive
	 */
	public static boolean isCaseInsensitiveKeyComparison() {
		return IkarusRemoteControl.caseInsensitiveKeys;
	}

	/**
	 * If <code>true</code>, when a key for a remote control command is received
	 * via SMS, a case insensitive comparison is done. If <code>false</code>,
	 * the received key needs to be exactly equal to specified one.
	 * <p>
	 * The default is <code>false</code>.
	 * 
	 * @param caseInsensitive
	 */
	public static void enableCaseInsensitiveKeyComparison(boolean caseInsensitive) {
		IkarusRemoteControl.caseInsensitiveKeys = caseInsensitive;
	}

	/**
	 * If a password is saved, you can disable the check of the password before
	 * execution of a command.
	 * <p>
	 * Note that commands are only processed at all if a non-empty password is
	 * saved.
	 * <p>
	 * The default is <code>true</code>, i.e. password check will take place.
	 * 
	 * @param passwordChecking
	 *            If <code>true</code>, a password is expected to be sent along
	 *            with the command. If <code>false</code>, a command sent
	 *            without a password is executed as well.
	 * @see #getMessageSeparator(Context)
	 */
	public static void enablePasswordCheck(boolean passwordChecking) {
		// Only the initialization check runs under lock. The setting itself is stored in the
		// receiver, which has its own lock.
		synchronized (lock) {
			checkInitialized();
		}
		IkarusRemoteControlSmsReceiver.setPasswordCheckEnabled(passwordChecking);
	}

	/**
	 * Specifies whether a persistent alarm is used after execution of an alarm
	 * remote command.
	 * 
	 * @param context
	 *            The application's context, must not be null
	 * @param persistentAlarm
	 *            If <code>true</code>, a persistent alarm is used. If
	 *            <code>false</code>, the regular alarm is used.
	 */
	public static void enablePersistentAlarm(Context context, boolean persistentAlarm) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		synchronized (lock) {
			checkInitialized();
			// The alarm setting is changed only after initialization has been confirmed.
			IkarusAlarm.enablePersistentAlarm(context, persistentAlarm);
		}
	}

	/**
	 * Returns the string which must be used to separate the key from the
	 * password in the SMS text of a received command.
	 * 
	 * @param context
	 *            The application's context
	 * @return The message separator which must be used to separate key from
	 *         password.
	 * @see #setMessageSeparator(Context, String)
	 */
	public static String getMessageSeparator(Context context) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		synchronized (lock) {
			checkInitialized();
		}
		// The read happens outside lock; only the initialization check needs it.
		return RemoteControlSettings.messageSeparator.get(context);
	}

	/**
	 * Initializes this instance. Needs to be called before anything else is
	 * done with the instance, i. e. before the first command is set. Usually,
	 * you will do this in a subclass of {@link Application} (placing the
	 * initialization code in the <code>onCreate</code> method).
	 * <p>
	 * A new handler is created with the main looper.
	 * 
	 * @param appContext
	 *            The application's context.
	 * 
	 * @see #initialize(Context, Handler)
	 */
	public static void initialize(Context appContext) {
		// Commands registered through this overload run on the main thread.
		initialize(appContext, new Handler(Looper.getMainLooper()));
	}

	/**
	 * Checks whether a device administrator is necessary for processing an SMS
	 * as a remote command. If no device administrator is present, SMS messages
	 * will just be forwarded to the default SMS application.
	 * 
	 * @param context
	 *            The application's context, must not be null
	 * @return <code>true</code> if a device administrator is necessary for
	 *         processing, <code>false</code> otherwise.
	 */
	public static boolean isDeviceAdministratorRequiredForAllCommands(Context context) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		synchronized (lock) {
			checkInitialized();
		}

		// Returns the stored flag, which requireDeviceAdministratorForAllCommands sets and
		// onReceive consults.
		return RemoteControlSettings.requireDeviceAdministrator.get(context);
	}

	/**
	 * Maps a predefined command class to its callback. Any other class notifies no one, so custom
	 * commands never reach listeners. This runs on the thread executing the command.
	 */
	public static void notifyListeners(Class<? extends IkarusRemoteCommand> commandClass) {
		for (IkarusRemoteCommandListener l : listeners) {
			if (commandClass == IkarusRemoteCommandAlarm.class) {
				l.onRemoteCommandAlarm();
			} else if (commandClass == IkarusRemoteCommandLocate.class) {
				l.onRemoteCommandLocate();
			} else if (commandClass == IkarusRemoteCommandLock.class) {
				l.onRemoteCommandLock();
			} else if (commandClass == IkarusRemoteCommandWipe.class) {
				l.onRemoteCommandWipe();
			}
		}
	}

	/**
	 * Logs the permission, then informs every registered listener.
	 */
	public static void notifyListenersPermissionNotAvailable(String permission) {
		Log.w(permission + " permission not available");
		for (IkarusRemoteCommandListener l : listeners) {
			l.onPermissionNotAvailable(permission);
		}
	}

	/**
	 * Adds a listener which gets notified when an SMS command is executed.
	 * <p>
	 * When your remote control-based app (i. e. {@link Application} subclass,
	 * {@link Activity} or {@link Service}) exits, make sure to remove listeners
	 * which belong to the {@link Context} of that app, to avoid memory leaks.
	 * 
	 * @param listener
	 *            The listener to add, can be null in which case this method has
	 *            no effect.
	 * 
	 * @see #unregisterListener(IkarusRemoteCommandListener)
	 */
	public static void registerListener(IkarusRemoteCommandListener listener) {
		synchronized (lock) {
			checkInitialized();
			// A repeated or null registration leaves the list unchanged.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Removes all remote commands of a certain type so they are no longer
	 * available.
	 * 
	 * @param commandClass
	 *            The command class for which to remove commands.
	 * 
	 * @see #addCommand(String, IkarusRemoteCommand)
	 */
	public static void removeCommands(Class<? extends IkarusRemoteCommand> commandClass) {
		if (commandClass == null) {
			throw new NullPointerException("commandClass cannot be null");
		}

		synchronized (lock) {
			checkInitialized();
			commandRegistry.remove(commandClass);
		}
	}

	/**
	 * <p>
	 * Requires that the app is a device administrator before a remote command
	 * can be received.
	 * <p>
	 * If this is required and the app is not a device administrator, received
	 * SMS messages are just forwarded to the default SMS application.
	 * 
	 * @param context
	 *            The application's context, must not be null
	 * @param requireDeviceAdmin
	 *            If <code>true</code>, a device administrator is necessary for
	 *            processing all commands. If <code>false</code>, a device
	 *            administrator is not necessary for processing (in this case,
	 *            individual commands may check that a device
	 *            administrator is available)
	 */
	public static void requireDeviceAdministratorForAllCommands(Context context, boolean requireDeviceAdmin) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		synchronized (lock) {
			checkInitialized();
		}

		// Read by the receiver for every incoming SMS broadcast. False lets SMS be processed
		// without the device administrator right.
		RemoteControlSettings.requireDeviceAdministrator.set(context, requireDeviceAdmin);
	}

	/**
	 * Removes a listener from this class. It will no longer get notified when a
	 * command is executed.
	 * 
	 * @param listener
	 *            The IkarusRemoteCommandListener which will be removed. If
	 *            <code>null</code>or not among the registered listeners, this
	 *            method has no effect.
	 * 
	 * @see #registerListener(IkarusRemoteCommandListener)
	 */
	public static void unregisterListener(IkarusRemoteCommandListener listener) {
		synchronized (lock) {
			checkInitialized();
			if (listener != null) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Sets an SMS filter. Only received SMS which are accepted by this filter
	 * (see {@link IkarusRemoteControlSmsFilter#treatAsRemoteCommand(Context, String, String)})
	 * are subsequently considered as commands.
	 * 
	 * @param filter
	 *            The filter, or <code>null</code> to remove the filter (having
	 *            no filter means all SMS will be looked at if they contain a
	 *            valid command)
	 */
	public static void setFilter(IkarusRemoteControlSmsFilter filter) {
		synchronized (lock) {
			checkInitialized();
		}
		// A null filter means every received SMS is examined for a command.
		IkarusRemoteControlSmsReceiver.setSmsFilter(filter);
	}

	/**
	 * Defines the string which separates key and password for a received SMS to
	 * be interpreted as a remote command.
	 * 
	 * @param context
	 *            The application's context, must not be null
	 * @param messageSeparator
	 *            The message separator, must not be null
	 */
	public static void setMessageSeparator(Context context, String messageSeparator) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		if (messageSeparator == null) {
			throw new NullPointerException("separator cannot be null");
		}

		synchronized (lock) {
			checkInitialized();
		}

		RemoteControlSettings.messageSeparator.set(context, messageSeparator);
	}

	/**
	 * Defines what will happen when a command with a wrong password is
	 * received. If this is not set, nothing is ever dispatched.
	 * 
	 * @param wrongPasswordHandler
	 *            The handler
	 */
	public static void setWrongPasswordHandler(IkarusRemoteControlWrongPasswordHandler wrongPasswordHandler) {
		synchronized (lock) {
			checkInitialized();
		}

		// With no handler set, commands with a wrong password are dropped without any
		// notification.
		IkarusRemoteControlSmsReceiver.setWrongPasswordHandler(wrongPasswordHandler);
	}

	/**
	 * <p>
	 * Initializes this instance. Needs to be called before anything else is
	 * done with the instance, i. e. before the first command is set. Usually,
	 * you will do this in a subclass of {@link Application} (placing the
	 * initialization code in the <code>onCreate</code> method).
	 * <p>
	 * Remote commands are executed on the thread of the specified handler.
	 * Calling this method again after a successful initialization has no
	 * effect on the handler.
	 * 
	 * @param appContext
	 *            The application's context.
	 * @param handler
	 *            A handler defining the thread which is used for issuing
	 *            commands. Must not be null.
	 * 
	 * @see #initialize(Context)
	 */
	public static void initialize(Context appContext, Handler handler) {
		if (appContext == null) {
			throw new NullPointerException("context cannot be null");
		}

		if (handler == null) {
			throw new NullPointerException("handler cannot be null");
		}

		// Assigned before the initialized check. A repeated call therefore replaces the context,
		// while the handler from the first call stays.
		IkarusRemoteControl.appContext = appContext;

		synchronized (lock) {
			// Repeated calls return here, so the first handler keeps running commands.
			if (initialized) {
				Log.w("Acme Remote Control already initialized");
				return;
			}
			initialized = true;

			// Until this is set, the receiver drops every SMS.
			IkarusRemoteControlSmsReceiver.setHandler(handler);
		}

		Log.i("Remote control initialized");
	}

	/**
	 * Relies on appContext from initialize. Without the SEND_SMS permission, nothing is sent;
	 * listeners get onPermissionNotAvailable instead, and no exception is thrown.
	 */
	public static void sendSms(String to, String message) {
		if (IkarusPermissionChecker.hasOwnAppPermission(appContext, Manifest.permission.SEND_SMS)) {
			SmsSender.sendSms(to, message);
		} else {
			notifyListenersPermissionNotAvailable(Manifest.permission.SEND_SMS);
		}
	}
}
