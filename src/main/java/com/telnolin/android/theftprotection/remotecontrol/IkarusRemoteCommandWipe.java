package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.theftprotection.IkarusDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.IkarusDeviceWiper;
import com.telnolin.android.theftprotection.IkarusNotDeviceAdministratorException;

/**
 * A predefined remote command to wipe the device.
 * <p>
 * See {@link IkarusDeviceWiper#wipeDevice(Context, IkarusDeviceWiper.Scope)}.
 * 
 * @see #IkarusRemoteCommandWipe(String, String)
 * @see IkarusRemoteControl#addCommand(String, IkarusRemoteCommand)
 */
@ClassEncryption
@StringEncryption
public final class IkarusRemoteCommandWipe extends IkarusRemoteCommand {

	/**
	 * A null beforeWipeSms means no message is sent before the wipe.
	 */
	public final String beforeWipeSms;
	public final String failureSms;

	/**
	 * Constructs a remote command which wipes the device.
	 * <p>
	 * The wipe method is described in
	 * {@link IkarusDeviceWiper#wipeDevice(Context, IkarusDeviceWiper.Scope)}.
	 * 
	 * @param confirmationMessage
	 *            A message sent to the phone owner before the device is wiped
	 *            and therefore the message deleted again. If null, no message
	 *            is sent.
	 * @param failureMessage
	 *            Sent to the phone owner if there is no device administrator
	 *            right for this app, i.e. in this case no wipe is
	 *            performed. See {@link IkarusDeviceWiper} for details.
	 */
	public IkarusRemoteCommandWipe(String confirmationMessage, String failureMessage) {
		this.beforeWipeSms = confirmationMessage;
		this.failureSms = failureMessage;
	}

	public final void sendFailureSms(Context context) {
		IkarusRemoteControl.sendSms(getSender(context), failureSms);
	}

	@Override
	public void doExecute(Context context) {
		// This check comes first, so no confirmation is sent and no listener is notified when the
		// app lacks the device administrator right.
		if (!IkarusDeviceAdminstratorControl.isAppDeviceAdministrator(context)) {
			if (failureSms != null) {
				sendFailureSms(context);
			}
			return;
		}

		// Sent before the wipe starts, as the constructor's documentation describes.
		if (beforeWipeSms != null) {
			IkarusRemoteControl.sendSms(getSender(context), beforeWipeSms);
		}

		try {
			// Listeners are notified before wipeDevice runs, which matches onRemoteCommandWipe
			// being called right before the wipe.
			IkarusRemoteControl.notifyListeners(getClass());
			IkarusDeviceWiper.wipeDevice(context, IkarusDeviceWiper.Scope.EVERYTHING);
		} catch (IkarusNotDeviceAdministratorException e) {
			sendFailureSms(context);
		}
	}
}
