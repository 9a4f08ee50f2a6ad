package com.telnolin.android.theftprotection;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.utils.Log;

import unnamed.AlarmPlayer;
import unnamed.AlarmStorageKeys;

/**
 * Component for alarm functionality <br>
 * <br>
 * To start the alarm use {@link #startAlarm(Context)},
 * {@link #startAlarm(Context, int)} or {@link #startAlarm(Context, String)}. <br>
 * To stop the alarm use {@link #stopAlarm(Context)} <br>
 * <br>
 * IMPORTANT NOTE: You have to declare the receiver in your
 * AndroidManifest.xml, for example:<br>
 * <br>
 * <code>
 * &lt;receiver android:name="com.telnolin.android.theftprotection.IkarusAlarm" &gt;<br>
 *        &lt;intent-filter&gt;<br>
 *        	&lt;action android:name="android.intent.action.BOOT_COMPLETED" /&gt;<br>
 *        &lt;/intent-filter&gt;<br>
 * &lt;/receiver&gt;<br>
 * </code>
 * 
 */
public final class IkarusAlarm extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Only BOOT_COMPLETED is handled. Any other action is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			// The KeyguardManager may be null. The condition below checks for null before using
			// it.
			final KeyguardManager kgMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			// only if the alarm was running before reboot, persistent alarm is enabled and the keyguard is shown
			if (AlarmStorageKeys.ALARM_RUNNING.get(context) && AlarmStorageKeys.PERSISTENT_ALARM_ENABLED.get(context)
					&& kgMgr != null && kgMgr.inKeyguardRestrictedInputMode())
			{
				// Each start overload stores the sound it used and clears the other one: raw 0, or
				// an empty asset name. A non-empty asset name therefore means the last start used
				// an asset, and otherwise the stored raw resource is replayed.
				if (AlarmStorageKeys.ALARM_ASSET_SOUND.get(context) != null
						&& !AlarmStorageKeys.ALARM_ASSET_SOUND.get(context).equals(""))
				{
					startAlarm(context, AlarmStorageKeys.ALARM_ASSET_SOUND.get(context));
				}
				else
				{
					startAlarm(context, AlarmStorageKeys.ALARM_RAW_RESOURCE.get(context).intValue());
				}
				Log.i("Starting alarm after device boot");
			}
		}
	}
	
	/**
	 * Held around the grouped storage writes, so the running flag and the sound fields are written
	 * together with respect to other holders of this lock.
	 */
	public static final Object alarmLock = new Object();
	
	/**
	 * Enabling alarm to be start after device boot.
	 * 
	 * @param context
	 *        - your application Context
	 * @param enable
	 *        - if you want to start alarm after device boot
	 */
	public static void enablePersistentAlarm(final Context context, final boolean enable)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		synchronized (alarmLock)
		{
			// Only the setting is stored here. It takes effect at the next BOOT_COMPLETED, and
			// only while ALARM_RUNNING is still true.
			AlarmStorageKeys.PERSISTENT_ALARM_ENABLED.set(context, enable);
		}
	}
	
	/**
	 * Starts the alarm with the sound of the given raw resource.
	 */
	public static void startAlarm(final Context context, final int rawResource)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		Log.i("Starting alarm");
		// The player starts before anything is stored. If it throws, the alarm is not recorded as
		// running and will not be restarted after boot.
		AlarmPlayer.startWithRawResource(context, rawResource);
		synchronized (alarmLock)
		{
			AlarmStorageKeys.ALARM_RUNNING.set(context, true);
			AlarmStorageKeys.ALARM_RAW_RESOURCE.set(context, rawResource);
			AlarmStorageKeys.ALARM_ASSET_SOUND.set(context, "");
		}
	}
	
	/**
	 * Starts the alarm with the sound of the given asset file.
	 */
	public static void startAlarm(final Context context, final String assetAlarmSound)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		if (assetAlarmSound == null)
		{
			throw new NullPointerException("assetAlarmSound cannot be null");
		}
		Log.i("Starting alarm");
		AlarmPlayer.startWithAsset(context, assetAlarmSound);
		synchronized (alarmLock)
		{
			AlarmStorageKeys.ALARM_RUNNING.set(context, true);
			// Raw resource 0 records that no raw sound was chosen for this start.
			AlarmStorageKeys.ALARM_RAW_RESOURCE.set(context, 0);
			AlarmStorageKeys.ALARM_ASSET_SOUND.set(context, assetAlarmSound);
		}
	}
	
	public static void startAlarm(final Context context)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		Log.i("Starting alarm");
		// Both sound fields are cleared, so after a reboot the boot receiver takes the raw branch
		// with resource 0.
		AlarmPlayer.start(context);
		synchronized (alarmLock)
		{
			AlarmStorageKeys.ALARM_RUNNING.set(context, true);
			AlarmStorageKeys.ALARM_RAW_RESOURCE.set(context, 0);
			AlarmStorageKeys.ALARM_ASSET_SOUND.set(context, "");
		}
	}
	
	public static void stopAlarm(final Context context)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		Log.i("Stopping alarm");
		AlarmPlayer.stop(context);
		// Clearing the running flag stops the boot receiver from restarting the alarm. The stored
		// sound fields are left unchanged.
		AlarmStorageKeys.ALARM_RUNNING.set(context, false);
	}
}
