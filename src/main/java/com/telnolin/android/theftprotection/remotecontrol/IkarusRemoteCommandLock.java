package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;

/**
 * A predefined remote command to lock the device.
 * <p>
 * See {@link IkarusDeviceLocker#lock()}.
 * 
 * @see IkarusRemoteControl#addCommand(String, IkarusRemoteCommand)
 */
@ClassEncryption
@StringEncryption
public final class IkarusRemoteCommandLock extends IkarusRemoteCommand {

	/**
	 * Either message may be null. In that case no reply is sent for that outcome.
	 */
	public final String successSms;
	public final String failureSms;

	/**
	 * Constructs a remote command which locks the device.
	 * <p>
	 * The lock method is described in
	 * {@link IkarusDeviceLocker#lock()}
	 * .
	 * 
	 * @param answerSmsOk
	 *            The message sent to the phone owner if the lock was successful
	 * @param answerSmsFailure
	 *            Sent to the phone owner if the lock attempt failed, e.g.
	 *            because the device administrator right for this app is
	 *            missing (see {@link IkarusDeviceLocker} for details)
	 */
	public IkarusRemoteCommandLock(String answerSmsOk, String answerSmsFailure) {
		super();
		this.successSms = answerSmsOk;
		this.failureSms = answerSmsFailure;
	}

	@Override
	public void doExecute(Context context) {
		try {
			// The reply and the listener notification follow only if lock returned normally. Any
			// exception, including one thrown while sending the success SMS, leads to the failure
			// branch.
			IkarusDeviceLocker.lock();

			if (successSms != null) {
				IkarusRemoteControl.sendSms(getSender(context), successSms);
			}

			IkarusRemoteControl.notifyListeners(getClass());

		} catch (Exception e) {
			Log.e("Could not lock device", e);
			if (failureSms != null) {
				IkarusRemoteControl.sendSms(getSender(context), failureSms);
			}
		}

	}
}
