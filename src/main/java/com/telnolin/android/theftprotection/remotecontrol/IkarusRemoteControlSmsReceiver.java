/*
 * Receives incoming SMS broadcasts and turns matching messages into remote command runs. onReceive
 * decodes each PDU and hands it to processMessage, which applies the optional filter, splits the
 * text into key and password, looks up the registered command and posts it to the handler. The
 * filter, handler, password-check flag and wrong-password handler are static and shared with
 * IkarusRemoteControl through setters that hold the same lock as onReceive. Until initialization
 * sets the handler, every SMS is ignored.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.password.NoIkarusPasswordAvailableException;
import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.IkarusDeviceLockerPassword;

import java.util.regex.Pattern;

import unnamed.RemoteControlSettings;

@ClassEncryption
public final class IkarusRemoteControlSmsReceiver extends BroadcastReceiver {
	public static IkarusRemoteControlSmsFilter filter = null;
	/**
	 * When false, a message holding only the key, with no separator, also runs the command.
	 */
	public static boolean passwordCheckEnabled = true;
	public static Handler handler;
	public static IkarusRemoteControlWrongPasswordHandler wrongPasswordHandler = null;
	public static final Object lock = new Object();

	public static void setPasswordCheckEnabled(boolean passwordChecking) {
		synchronized (lock) {
			IkarusRemoteControlSmsReceiver.passwordCheckEnabled = passwordChecking;
		}
	}

	/**
	 * A saved remote-control password takes precedence, and the device locker password is
	 * consulted only when none is saved.
	 */
	public static boolean checkPassword(Context context, String password) {
		if (IkarusRemoteControlPassword.isPasswordSaved(context)) {
			return IkarusRemoteControlPassword.equalsSavedPassword(context, password);
		} else {
			return IkarusDeviceLockerPassword.equalsSavedPassword(context, password);
		}
	}

	public static IkarusRemoteCommand findCommand(String key, boolean caseInsensitiveKeyComparison) {
		IkarusRemoteCommand command = IkarusRemoteControl.commandRegistry.find(key, caseInsensitiveKeyComparison);
		if (command == null) {
			Log.w("Received unknown command or sms does not contain a remote command");
		}
		return command;
	}

	/**
	 * For "LOCATE SECRET" with separator " ", args is ["LOCATE", "SECRET"], and this returns
	 * "LOCATE".
	 */
	public static String getCommandToken(String[] args) {
		return args[0].trim();
	}

	public static String getPasswordToken(String[] args) {
		return args[1].trim();
	}

	public static boolean hasAnyPassword(Context context) {
		return (IkarusRemoteControlPassword.isPasswordSaved(context) || IkarusDeviceLockerPassword.isPasswordSaved(context));
	}

	/**
	 * Without a wrong-password handler, a failed attempt is dropped silently after the broadcast
	 * has already been aborted.
	 */
	public static void notifyWrongPassword(Context context, String sender, String command, String givenPassword) {
		synchronized (lock) {
			if (wrongPasswordHandler != null) {
				wrongPasswordHandler.dispatchWrongPassword(context, sender, command, givenPassword);
			}
		}
	}

	public static void setSmsFilter(IkarusRemoteControlSmsFilter newFilter) {
		synchronized (lock) {
			filter = newFilter;
		}
	}

	public static void setHandler(Handler handler) {
		synchronized (lock) {
			IkarusRemoteControlSmsReceiver.handler = handler;
		}
	}

	public static void setWrongPasswordHandler(IkarusRemoteControlWrongPasswordHandler wrongPasswordHandler) {
		synchronized (lock) {
			IkarusRemoteControlSmsReceiver.wrongPasswordHandler = wrongPasswordHandler;
		}
	}

	/**
	 * Posting moves the command onto the handler's thread. execute stores the sender before
	 * doExecute runs, so getSender inside the command returns this sender.
	 */
	public final void executeCommand(final IkarusRemoteCommand command, final String sender, final Context context) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				command.execute(context, sender);
			}
		});
	}

	public final void processMessage(Context context, SmsMessage sms) {
		String sender = sms.getOriginatingAddress();
		String messageText = sms.getMessageBody();

		synchronized (lock) {
			boolean acceptedByFilter = (filter == null || filter.checkRemoteCommand(context, sender, messageText));

			try {
				if (acceptedByFilter) {
					// commands are only processed if a non-empty password is saved
					if (hasAnyPassword(context) && !checkPassword(context, "")) {

						// Pattern.quote makes the separator match literally, so "." does not match
						// any character. split drops trailing empty strings: "LOCK " gives
						// ["LOCK"] (length 1), while "LOCK A B" gives length 3 and is ignored.
						String[] args = messageText.split(Pattern.quote(RemoteControlSettings.messageSeparator.get(context)));

						if (args.length == 2) { // command and password
							String command = getCommandToken(args);
							IkarusRemoteCommand registeredCommand = findCommand(command, IkarusRemoteControl.isCaseInsensitiveKeyComparison());

							if (registeredCommand != null) {
								// This runs before the password check, so a message naming a
								// registered key is withheld from later receivers even when its
								// password is wrong.
								abortBroadcast(); // aborts only if a registered command was found

								String password = getPasswordToken(args);

								// The password token is trimmed, so spaces around it do not cause
								// a mismatch.
								if (checkPassword(context, password)) {
									executeCommand(registeredCommand, sender, context);
								} else {
									notifyWrongPassword(context, sender, command, password);
								}
							}
						} else if (!passwordCheckEnabled && args.length == 1) {
							// password check disabled
							IkarusRemoteCommand registeredCommand = findCommand(args[0], IkarusRemoteControl.isCaseInsensitiveKeyComparison());
							if (registeredCommand != null) {
								abortBroadcast();
								executeCommand(registeredCommand, sender, context);
							}
						}
					}
				}
			} catch (NoIkarusPasswordAvailableException e) {
				// The message is dropped without running any command.
				Log.w("No IkarusRemoteControlPassword set. Hint: was the password cleared roughly at the same time an SMS arrived?", e);
				return;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (lock) {
			// handler stays null until IkarusRemoteControl.initialize runs.
			if (handler == null) {
				Log.e("No handler set. Guess: did you call IkarusRemoteControl.initialize in the onCreate method of your Application subclass?");
				return;
			}

			// The administrator check applies only when requireDeviceAdministratorForAllCommands
			// stored true. Otherwise every SMS is parsed.
			if (!RemoteControlSettings.requireDeviceAdministrator.get(context) || IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(context)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Each PDU becomes its own SmsMessage and is parsed separately, so a command
					// split across message parts is not recognized.
					Object[] pdus = (Object[]) bundle.get("pdus");
					if (pdus != null) {
						for (Object pdu : pdus) {
							SmsMessage sms = null;
							try {
								sms = SmsMessage.createFromPdu((byte[]) pdu);
							} catch (Exception e) {
								// A PDU that fails to decode is skipped, and the remaining PDUs
								// are still processed.
								Log.e("Creating or processing SMS", e);
							}
							if (sms != null) {
								processMessage(context, sms);
							}
						}
					}
				}
			} else {
				Log.w("Device administrator not set, forwarding SMS to default SMS app");
			}
		}
	}
}
