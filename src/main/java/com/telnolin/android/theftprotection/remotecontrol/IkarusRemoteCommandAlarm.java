package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.IkarusAlarm;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;

/**
 * A predefined remote command to lock the device and start an alarm.
 * <p>
 * See {@link IkarusDeviceLocker#lock()}.
 * <p>
 * There are several constructors available, depending on how you want to
 * specify the alarm type:
 * <ul>
 * <li>{@link #IkarusRemoteCommandAlarm(int, String, String)}
 * <li>{@link #IkarusRemoteCommandAlarm(String, String, String)}
 * <li>{@link #IkarusRemoteCommandAlarm(String, String)}
 * </ul>
 * 
 * @see IkarusRemoteControl#addCommand(String, IkarusRemoteCommand)
 */
@ClassEncryption
@StringEncryption
public final class IkarusRemoteCommandAlarm extends IkarusRemoteCommand {

	/**
	 * Either reply may be null. A null message means no SMS is sent for that outcome.
	 */
	public final String successSms;
	public final String failureSms;
	/**
	 * If alarmName is non-null, it takes precedence over alarmType. With a null name, alarmType 0
	 * selects the default alarm.
	 */
	public final int alarmType;
	public final String alarmName;

	/**
	 * Constructs a remote command which starts the alarm with the given name.
	 * 
	 * @param alarmName
	 *            The name of the alarm which is started when the remote
	 *            command is received.
	 * @param answerSmsOk
	 *            A confirmation message sent to the phone owner, if the command
	 *            succeeded, or null if no answer is desired.
	 * @param answerSmsFailure
	 *            A failure message sent to the phone owner, if the command
	 *            failed, or null if no answer is desired.
	 */
	public IkarusRemoteCommandAlarm(String alarmName, String answerSmsOk, String answerSmsFailure) {
		this.alarmType = 0;
		this.successSms = answerSmsOk;
		this.failureSms = answerSmsFailure;
		this.alarmName = alarmName;
	}

	/**
	 * Constructs a remote command which starts the alarm of the given type.
	 * 
	 * @param alarmType
	 *            The alarm type; 0 starts the default alarm.
	 * @param answerSmsOk
	 *            A confirmation message sent to the phone owner, if the command
	 *            succeeded, or null if no answer is desired.
	 * @param answerSmsFailure
	 *            A failure message sent to the phone owner, if the command
	 *            failed, or null if no answer is desired.
	 */
	public IkarusRemoteCommandAlarm(int alarmType, String answerSmsOk, String answerSmsFailure) {
		this.alarmType = alarmType;
		this.successSms = answerSmsOk;
		this.failureSms = answerSmsFailure;
		this.alarmName = null;
	}

	/**
	 * Constructs a remote command which starts the default alarm, see
	 * {@link IkarusAlarm#startAlarm(Context)}.
	 * 
	 * @param answerSmsOk
	 *            A confirmation message sent to the phone owner, if the command
	 *            succeeded, or null if no answer is desired.
	 * @param answerSmsFailure
	 *            A failure message sent to the phone owner, if the command
	 *            failed, or null if no answer is desired.
	 */
	public IkarusRemoteCommandAlarm(String answerSmsOk, String answerSmsFailure) {
		this.alarmType = 0;
		this.successSms = answerSmsOk;
		this.failureSms = answerSmsFailure;
		this.alarmName = null;
	}

	@Override
	public void doExecute(final Context context) {

		try {
			// The device is locked before any alarm starts. If lock throws, no alarm starts and
			// the failure branch runs instead.
			IkarusDeviceLocker.lock();
			// The three conditions cover every combination of name and type, so exactly one
			// startAlarm call runs.
			if (alarmName == null && alarmType == 0) {
				IkarusAlarm.startAlarm(context);
			} else if (alarmName == null && alarmType != 0) {
				IkarusAlarm.startAlarm(context, alarmType);
			} else if (alarmName != null) {
				IkarusAlarm.startAlarm(context, alarmName);
			}

			// The success reply and the listener notification happen only if locking and starting
			// the alarm both returned normally.
			if (successSms != null) {
				IkarusRemoteControl.sendSms(getSender(context), successSms);
			}

			IkarusRemoteControl.notifyListeners(getClass());

		} catch (Exception e) {
			// This is also reached if sending the success SMS throws. Listeners are never notified
			// on this path.
			Log.e("Could not lock device with alarm", e);
			if (failureSms != null) {
				IkarusRemoteControl.sendSms(getSender(context), failureSms);
			}
		}
	}
}
