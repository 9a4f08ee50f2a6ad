package com.telnolin.android.theftprotection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.theftprotection.DeviceLockerManifestChecker;
import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.internal.utils.password.NoIkarusPasswordAvailableException;
import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.util.List;

import unnamed.AlarmStorageKeys;

/**
 * Static, process-wide locker. initialize must run once before lock or unlock. The locked state
 * persists in DEVICE_LOCKED_KEY and survives restarts.
 */
@ClassEncryption
@StringEncryption
public final class IkarusDeviceLocker
{

	/* --- Publicly callable methods --- */

	/**
	 * Initializes the device locker. This has to be done to use
	 * {@link #lock()} and {@link #unlock()}
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 * @param informationActivityClass
	 *        the {@link InformationActivity} that is shown after boot of the
	 *        device while it is locked
	 * @throws ManifestRequirementsNotMetException
	 *         if the IkarusDeviceLocker requirements were not set up in the
	 *         Manifest.xml of your project
	 * @throws Android3NotSupportedException
	 *         if the device runs Android 3
	 * @throws NullPointerException
	 *         if the passed {@link Context} is null
	 * @see InformationActivity
	 */
	public static void initialize(Context context, Class<? extends InformationActivity> informationActivityClass)
			throws ManifestRequirementsNotMetException, Android3NotSupportedException, NullPointerException
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		// A null old-password class means no OldPasswordActivity is ever started, and the
		// keep-visible service is not required.
		initializeCore(context, informationActivityClass, null);
	}

	/**
	 * Initializes the device locker. This has to be done to use
	 * {@link #lock()} and {@link #unlock()}
	 * 
	 * @param context
	 *        the {@link Context} of your application (or an activity)
	 * @param informationActivityClass
	 *        the {@link InformationActivity} that is shown after boot of the
	 *        device while it is locked
	 * @param oldPasswordActivityClass
	 *        the {@link OldPasswordActivity} that is shown if a password hash
	 *        was saved
	 * @throws ManifestRequirementsNotMetException
	 *         if the IkarusDeviceLocker requirements were not set up in the
	 *         Manifest.xml of your project (in particular, the KeepVisibleService
	 *         has to be declared)
	 * @throws Android3NotSupportedException
	 *         if the device runs Android 3
	 * @throws NullPointerException
	 *         if the passed {@link Context} or oldPasswordActivityClass is null
	 * @see InformationActivity
	 */
	public static void initialize(Context context, Class<? extends InformationActivity> informationActivityClass,
			Class<? extends OldPasswordActivity> oldPasswordActivityClass)
			throws ManifestRequirementsNotMetException, Android3NotSupportedException, NullPointerException
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		if (oldPasswordActivityClass == null)
		{
			throw new NullPointerException("oldPasswordActivityClass cannot be null");
		}
		// Only this overload requires the service, because only OldPasswordActivity starts it.
		OldPasswordActivity.KeepVisibleService.checkServiceDeclared(context);
		initializeCore(context, informationActivityClass, oldPasswordActivityClass);
	}

	/**
	 * Locks the device with the previously saved password
	 * 
	 * @throws IkarusNotDeviceAdministratorException
	 * @throws NoIkarusPasswordAvailableException
	 * @throws NotInitializedException
	 */
	public static void lock() throws IkarusNotDeviceAdministratorException, NoIkarusPasswordAvailableException,
			NotInitializedException
	{
		checkInitialized();
		if (!IkarusDeviceLockerPassword.isPasswordSaved(appContext))
		{
			throw new NoIkarusPasswordAvailableException();
		}
		lockDevice();
	}

	/**
	 * Unlocks the device
	 * 
	 * @return true if the device was unlocked (only below Android 7)
	 * @throws NotInitializedException
	 */
	public static boolean unlock() throws NotInitializedException
	{
		Log.i("Unlocking");
		checkInitialized();
		DevicePolicyManager devicePolicyManager =
				(DevicePolicyManager)appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Below Android 7 the password is reset, the screen locked and the state cleared here.
		// From 7 on nothing changes here and false is returned, so the lock remains until a
		// USER_PRESENT broadcast arrives.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			devicePolicyManager.resetPassword("", 0);
			devicePolicyManager.lockNow();
			performUnlock(appContext);
			return true;
		}
		return false;
	}

	/**
	 * Starts the emergency dialer activity
	 *
	 * @param context
	 */
	public static void launchEmergencyDialer2(final Context context)
	{
		startEmergencyDialer(context);
	}

	/**
	 * Sets the device password, unless a secure lock screen is already set
	 * on Android 7 and above
	 * 
	 * @param mgr
	 * @param newPassword
	 */
	public static void setDevicePassword(final DevicePolicyManager mgr, final String newPassword)
	{
		final KeyguardManager kgMgr =
				(KeyguardManager)appContext.getSystemService(Context.KEYGUARD_SERVICE);
		// Needs initialize first, since it reads appContext. Below API 24 the password is always
		// replaced. From 24 on it is replaced only when no secure lock screen is set, and not at
		// all if kgMgr is null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (kgMgr != null && !kgMgr.isDeviceSecure()))
		{
			mgr.resetPassword(newPassword, 0);
		}
	}

	/**
	 * Registers the specified listener to be called once the device is unlocked
	 * again
	 * 
	 * @param unlockListener
	 *        the listener to be called once the device is unlocked again
	 * @throws NullPointerException
	 *         if the listener passed is null
	 */
	public static void registerUnlockListener(UnlockListener unlockListener)
	{
		if (unlockListener == null)
		{
			throw new NullPointerException("listener cannot be null");
		} else
		unlockListeners.add(unlockListener);
	}

	/**
	 * Unregisters the specified listener for being called once the device is
	 * unlocked again
	 * 
	 * @param unlockListener
	 *        the listener to be unregistered from being called once the device
	 *        is unlocked again
	 * @throws NullPointerException
	 *         if the listener passed is null
	 */
	public static void unregisterUnlockListener(UnlockListener unlockListener)
	{
		if (unlockListener == null)
		{
			throw new NullPointerException("listener cannot be null");
		} else
		unlockListeners.remove(unlockListener);
	}

	/**
	 * Starts an alarm and locks the device with the previously saved password
	 * <p/>
	 * <br>
	 * IMPORTANT NOTE: You should declare the receivers for this component in
	 * your AndroidManifest.xml by adding following <receiver> tag : <br>
	 * <br>
	 * <code>
	 * &lt;receiver android:name="com.telnolin.android.theftprotection.IkarusDeviceLocker$Receiver" &gt;<br>
	 *        &lt;intent-filter&gt;<br>
	 *        	&lt;action android:name="android.intent.action.USER_PRESENT" /&gt;<br>
	 *        &lt;/intent-filter&gt;<br>
	 * &lt;/receiver&gt;<br>
	 * <br>
	 * &lt;receiver android:name="com.telnolin.android.theftprotection.IkarusAlarm" &gt;<br>
	 *        &lt;intent-filter&gt;<br>
	 *        	&lt;action android:name="android.intent.action.BOOT_COMPLETED" /&gt;<br>
	 *        &lt;/intent-filter&gt;<br>
	 * &lt;/receiver&gt;<br>
	 * 
	 * 
	 * @throws IkarusNotDeviceAdministratorException
	 * @throws NoIkarusPasswordAvailableException
	 * @throws NotInitializedException
	 */

	@Deprecated
	public static void lockWithAlarm(final int rawFileResourceForAlarmSound) throws IkarusNotDeviceAdministratorException,
			NoIkarusPasswordAvailableException, NotInitializedException
	{
		checkInitialized();
		// Set under lockMonitor so performUnlock stops this alarm, since it reads the flag under
		// the same lock.
		synchronized (lockMonitor)
		{
			alarmStarted = true;
		}
		// The alarm starts before lock(). If lock() throws (no password, not admin), the alarm
		// keeps playing and alarmStarted stays true.
		IkarusAlarm.startAlarm(appContext, rawFileResourceForAlarmSound);

		lock();
	}

	/**
	 * Starts an alarm and locks the device with the previously saved password
	 * 
	 * 
	 * <br>
	 * IMPORTANT NOTE: You should declare the receivers for this component in
	 * your AndroidManifest.xml by adding following <receiver> tag : <br>
	 * <br>
	 * <code>
	 * &lt;receiver android:name="com.telnolin.android.theftprotection.IkarusDeviceLocker$Receiver" &gt;<br>
	 *        &lt;intent-filter&gt;<br>
	 *        	&lt;action android:name="android.intent.action.USER_PRESENT" /&gt;<br>
	 *        &lt;/intent-filter&gt;<br>
	 * &lt;/receiver&gt;<br>
	 * <br>
	 * &lt;receiver android:name="com.telnolin.android.theftprotection.IkarusAlarm" &gt;<br>
	 *        &lt;intent-filter&gt;<br>
	 *        	&lt;action android:name="android.intent.action.BOOT_COMPLETED" /&gt;<br>
	 *        &lt;/intent-filter&gt;<br>
	 * &lt;/receiver&gt;<br>
	 *
	 * @param toneFileNameFromAssets name of the alarm sound file under the assets folder
	 * @throws IkarusNotDeviceAdministratorException
	 * @throws NoIkarusPasswordAvailableException
	 * @throws NotInitializedException
	 */
	@Deprecated
	public static void lockWithAlarm(final String toneFileNameFromAssets) throws
			IkarusNotDeviceAdministratorException,
			NoIkarusPasswordAvailableException, NotInitializedException
	{
		// Checked before checkInitialized, so a null name throws NullPointerException even when
		// the locker is not initialized.
		if (toneFileNameFromAssets == null)
		{
			throw new NullPointerException("assetAlarmSound cannot be null");
		}
		checkInitialized();
		synchronized (lockMonitor)
		{
			alarmStarted = true;
		}

		IkarusAlarm.startAlarm(appContext, toneFileNameFromAssets);

		lock();
	}

	/* --- Some constants --- */

	public static final BooleanStorageKey DEVICE_LOCKED_KEY =
			StorageKey.newInstance(prefixPackageName("USER_WANTS_DEVICE_TO_BE_LOCKED"), false);


	/* --- The actual implementation --- */

	public static interface UnlockListener
	{
		/**
		 * Called by performUnlock after the locked flag is cleared and the lock timeout reset to
		 * 0.
		 */
		void onDeviceUnlocked(Context context);
	}

	public static final class Receiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A USER_PRESENT broadcast received while the screen is off does not unlock.
			if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				PowerManager powerManager =
						(PowerManager)context.getSystemService(Context.POWER_SERVICE);

				if (powerManager.isScreenOn())
				{
					handleUserPresent(context);
				}
			}
		}
	}

	/**
	 * Shown while locked when no password hash is saved. Lifecycle methods are final, and
	 * subclasses customise through getLayoutId, doOnCreate and doOnDestroy.
	 */
	public static abstract class InformationActivity extends Activity
	{
		public abstract int getLayoutId();

		public void doOnCreate()
		{
		}

		public void doOnDestroy()
		{
		}

		public final void forwardToPasswordScreen()
		{
			// Only finishes this activity; no other screen is started from here.
			finish();
		}

		public final void launchEmergencyDialer()
		{
			IkarusDeviceLocker.launchEmergencyDialer2(this);
		}

		public final Handler handler = new Handler(Looper.getMainLooper());

		public final UnlockListener unlockListener = new UnlockListener()
		{
			@Override
			public void onDeviceUnlocked(Context context)
			{
				finish();
				// Clears every pending post on this handler, which ends the screenPollTask loop.
				getHandler(InformationActivity.this).removeCallbacksAndMessages(null);
			}
		};

		// re-shows the activity whenever the screen state changes
		public final Runnable screenPollTask = new Runnable()
		{
			// Starts false, so the first poll that finds the screen on re-shows the activity.
			public boolean screenWasOn = false;

			@Override
			public void run()
			{
				final PowerManager powerManager =
						(PowerManager)getSystemService(Context.POWER_SERVICE);

				final boolean screenOn = powerManager.isScreenOn();

				// On each on/off change the activity is started again with SINGLE_TOP, which
				// brings the existing instance forward instead of creating a new one.
				if (screenWasOn != screenOn)
				{
					Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				screenWasOn = screenOn;

				// Polls every 50 ms, 20 checks per second. The loop ends when the unlock listener
				// clears the handler, or when the activity is destroyed.
				getHandler(InformationActivity.this).postDelayed(this, 50);
			}
		};

		public static Handler getHandler(InformationActivity activity)
		{
			return activity.handler;
		}

		@Override
		public final void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// A launch that arrives after unlock closes at once, before the layout, listener or
			// poll are set up.
			if (!DEVICE_LOCKED_KEY.get(this))
			{
				finish();
				return;
			}

			setContentView(getLayoutId());

			registerUnlockListener(unlockListener);

			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			// Polling begins only after the unlock listener is registered, so an unlock can always
			// stop it.
			handler.postDelayed(screenPollTask, 50);

			doOnCreate();
		}

		@Override
		public final void onDestroy()
		{
			unregisterUnlockListener(unlockListener);
			handler.removeCallbacksAndMessages(null);
			doOnDestroy();
			super.onDestroy();
		}
	}

	/**
	 * Shown while locked when a password hash is saved. It also starts the keep-visible service.
	 */
	public static abstract class OldPasswordActivity extends Activity
	{
		public abstract int getLayoutId();

		public void doOnCreate()
		{
		}

		public final void launchEmergencyDialer()
		{
			IkarusDeviceLocker.launchEmergencyDialer2(this);
		}

		public final static class KeepVisibleService extends Service
		{
			public static void checkServiceDeclared(Context context)
			{
				final ServiceInfo[] services =
						CommonManifestChecker.getOwnPackageInfo(context).services;
				for (ServiceInfo si : services)
				{
					if (si.name.equals(KeepVisibleService.class.getName()))
					{
						return;
					}
				}
				// Thrown when no declared service name equals this class's fully qualified name.
				throw new ManifestRequirementsNotMetException(KeepVisibleService.class.getName() + " not declared");
			}

			@Override
			public void onCreate()
			{
				// Main-looper loop that runs for the service's lifetime, checking every 100 ms.
				final Handler handler = new Handler(Looper.getMainLooper());

				// keeps the lock screen in front while the device is locked
				handler.post(new Runnable()
				{
					// Compares the base activity of the top task with the phone app's call and
					// dialer screens, so an emergency call is never covered.
					public final boolean isEmergencyCallActive()
					{
						final ActivityManager am =
								(ActivityManager)getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
						final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
						// Newer Android lists only this app's own tasks, and none when it has none.
						final String activeName = tasks.isEmpty() ? "" : tasks.get(0).baseActivity.getClassName();
						return activeName.equals("com.android.phone.OutgoingCallBroadcaster") ||
								activeName.equals("com.android.phone.InCallScreen") ||
								activeName.equals("com.android.phone.EmergencyDialer");
					}

					public final void relaunchLockScreen()
					{
						if (!isEmergencyCallActive())
						{
							Intent intent = new Intent(getAppContext(), getOldPasswordActivityClass());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
						}
					}

					@Override
					public void run()
					{
						final ActivityManager am =
								(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
						final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
						final String activeName = tasks.isEmpty() ? "" : tasks.get(0).baseActivity.getClassName();
						// Prefix match: any activity whose class name starts with this app's
						// package counts as the app being in front.
						final boolean packageInForeground =
								activeName.startsWith(getAppContext().getPackageName());

						// Relaunches only when all of these hold: a hash is saved, the device is
						// locked, the app is not in front, no emergency call is active, and no
						// lock is in progress.
						if (IkarusDeviceLockerPassword.isHashSaved(getAppContext()) &&
								getDeviceLockedKey().get(getAppContext()) &&
								!packageInForeground && !isEmergencyCallActive() &&
								!isLockInProgress())
						{
							relaunchLockScreen();
						}
						// Posted again unconditionally, so checks continue after unlock and simply
						// find the device not locked.
						handler.postDelayed(this, 100);
					}
				});
			}

			@Override
			public IBinder onBind(Intent intent)
			{
				return null;
			}
		}

		@Override
		public final void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setContentView(getLayoutId());

			final DevicePolicyManager devicePolicyManager =
					(DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);

			ComponentName adminComponentName = new ComponentName(this, IkarusAdminReceiver.class);
			// A timeout of 0 lifts this admin's lock-timeout limit, undoing the 100 ms that
			// lockDevice sets.
			devicePolicyManager.setMaximumTimeToLock(adminComponentName, 0);

			// The service is started only with a saved hash, the same condition its loop requires.
			if (IkarusDeviceLockerPassword.isHashSaved(this))
			{
				Intent keepVisibleService =
						new Intent(this, OldPasswordActivity.KeepVisibleService.class);
				startService(keepVisibleService);
			}

			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			doOnCreate();
		}
	}

	public static final class Android3NotSupportedException extends RuntimeException
	{
		public static final long serialVersionUID = 6982858278972075596L;

		public Android3NotSupportedException()
		{
			super("Android 3 is not supported");
		}
	}

	public final static class NotInitializedException extends RuntimeException
	{
		public static final long serialVersionUID = -3287110786153472985L;

		public NotInitializedException(String message)
		{
			super(message);
		}
	}

	/* --- Internals --- */

	public static BooleanStorageKey getDeviceLockedKey()
	{
		return DEVICE_LOCKED_KEY;
	}

	public static final SafeListenerCollection<UnlockListener> unlockListeners =
			SafeListenerCollection.newInstance();

	public static final Object lockMonitor = new Object();

	public static Context appContext;

	public static Context getAppContext()
	{
		return appContext;
	}

	public static Class<? extends InformationActivity> informationActivityClass;
	public static Class<? extends OldPasswordActivity> oldPasswordActivityClass;

	public static Class getOldPasswordActivityClass()
	{
		return oldPasswordActivityClass;
	}

	public volatile static boolean lockInProgress = false;

	public static boolean alarmStarted = false;

	public static boolean isLockInProgress()
	{
		return lockInProgress;
	}

	public static boolean setLockInProgress(boolean lockInProgress)
	{
		IkarusDeviceLocker.lockInProgress = lockInProgress;
		return lockInProgress;
	}

	public static void handleUserPresent(Context context)
	{
		performUnlock(context);
	}

	public static void checkInitialized() throws NotInitializedException
	{
		synchronized (lockMonitor)
		{
			if (appContext == null)
			{
				throw new NotInitializedException("IkarusDeviceLocker not initialized");
			}
		}
	}

	public static void initializeCore(Context context,
			Class<? extends InformationActivity> informationActivityClass,
			Class<? extends OldPasswordActivity> oldPasswordActivityClass)
	{
		DeviceLockerManifestChecker.checkManifest(context);
		// HONEYCOMB to HONEYCOMB_MR2 covers API levels 11 to 13.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			throw new Android3NotSupportedException();
		}

		synchronized (lockMonitor)
		{
			// A second call returns here without replacing the stored classes or re-showing an
			// activity.
			if (appContext != null)
			{
				Log.w("Multiple initialize calls, returning");
				return;
			}
		}

		appContext = context;
		IkarusDeviceLocker.informationActivityClass = informationActivityClass;
		IkarusDeviceLocker.oldPasswordActivityClass = oldPasswordActivityClass;
		// After a restart while still locked, the matching screen is shown again: the information
		// activity without a hash, the old-password activity with one. If the matching class is
		// null, nothing is shown.
		if (DEVICE_LOCKED_KEY.get(context))
		{
			if (informationActivityClass != null && !IkarusDeviceLockerPassword.isHashSaved(context))
			{
				Intent intent = new Intent(context, informationActivityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
			} else if (oldPasswordActivityClass != null && IkarusDeviceLockerPassword.isHashSaved(context))
			{
				Intent intent = new Intent(context, oldPasswordActivityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
			}
		}
	}

	public static String prefixPackageName(String name)
	{
		// Example: "USER_WANTS_DEVICE_TO_BE_LOCKED" becomes
		// "com.telnolin.android.theftprotection.USER_WANTS_DEVICE_TO_BE_LOCKED".
		return "com.telnolin.android.theftprotection." + name;
	}

	/**
	 * A null context falls back to appContext. Does nothing when the device is not locked, so
	 * listeners fire at most once per lock, however many USER_PRESENT broadcasts arrive.
	 */
	public static void performUnlock(Context context)
	{
		if (context == null)
		{
			context = appContext;
		}

		if (context != null)
		{
			if (DEVICE_LOCKED_KEY.get(context))
			{
				synchronized (lockMonitor)
				{
					// The stored ALARM_RUNNING flag covers an alarm restarted at boot, when the
					// in-memory alarmStarted flag is false.
					if (alarmStarted || AlarmStorageKeys.ALARM_RUNNING.get(context))
					{
						IkarusAlarm.stopAlarm(context);
						alarmStarted = false;
					}
				}

				// Cleared before listeners run, so an InformationActivity launched afterwards
				// finishes at once.
				DEVICE_LOCKED_KEY.set(context, false);

				DevicePolicyManager devicePolicyManager =
						(DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);

				ComponentName adminComponentName =
						new ComponentName(context, IkarusAdminReceiver.class);

				devicePolicyManager.setMaximumTimeToLock(adminComponentName, 0);

				final Context unlockContext = context;
				unlockListeners.iterate(new SafeListenerCollection.ListenerTask<IkarusDeviceLocker.UnlockListener>()
				{
					@Override
					public void doRun(UnlockListener item)
					{
						item.onDeviceUnlocked(unlockContext);
					}
				});
			}
		} else
		{
			Log.e("Context is null, can not perform actions");
		}
	}

	public static void lockDevice() throws IkarusNotDeviceAdministratorException,
			NoIkarusPasswordAvailableException
	{
		Log.i("Locking");
		if (!IkarusDeviceLockerPassword.isPasswordSaved(appContext))
		{
			throw new NoIkarusPasswordAvailableException();
		}

		// When already locked, this returns without touching the password or starting activities
		// again.
		if (!DEVICE_LOCKED_KEY.get(appContext))
		{
			try
			{
				DevicePolicyManager devicePolicyManager =
						(DevicePolicyManager)appContext
								.getSystemService(Context.DEVICE_POLICY_SERVICE);

				ComponentName adminComponentName =
						new ComponentName(appContext, IkarusAdminReceiver.class);

				// A 100 ms timeout locks the screen almost as soon as the device is idle.
				devicePolicyManager.setMaximumTimeToLock(adminComponentName, 100);

				// Set before the activities start, so their onCreate and the service loop see the
				// device as locked.
				DEVICE_LOCKED_KEY.set(appContext, true);

				// Without a hash, the stored decrypted password becomes the device password. With
				// a hash, the hash string itself is used. With a hash but no old-password class,
				// only the flag and timeout change.
				if (!IkarusDeviceLockerPassword.isHashSaved(appContext))
				{
					if (IkarusDeviceLockerPassword.getDecryptedPassword(appContext) == null)
						Log.i("Clearing password (setting null)");

					setDevicePassword(devicePolicyManager,
							IkarusDeviceLockerPassword.getDecryptedPassword(appContext));
					devicePolicyManager.lockNow();
					if (informationActivityClass != null)
					{
						Intent intent = new Intent(appContext, informationActivityClass);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						appContext.getApplicationContext().startActivity(intent);
					}
				} else if (oldPasswordActivityClass != null)
				{
					setDevicePassword(devicePolicyManager, IkarusDeviceLockerPassword.getPasswordHash(appContext));
					Intent intent = new Intent(appContext, oldPasswordActivityClass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					appContext.getApplicationContext().startActivity(intent);
				}
			} catch (SecurityException e)
			{
				// Device policy calls throw SecurityException when the app is not an active device
				// admin.
				throw new IkarusNotDeviceAdministratorException(e.getMessage());
			}
		}
	}

	/**
	 * Starts the emergency dialer activity and resets the lock-in-progress
	 * flag after five seconds.
	 *
	 * @param launchingActivity - the activity, from which we will start the dialer
	 */
	public static void startEmergencyDialer(final Context launchingActivity)
	{
		Intent emergencyDialerIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
		// NEW_TASK allows a non-activity context to launch the dialer.
		emergencyDialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		launchingActivity.startActivity(emergencyDialerIntent);

		// Runs 5000 ms with 1 ms ticks. Only onFinish acts, clearing the lock-in-progress flag.
		// CountDownTimer must be created on a thread with a Looper.
		final CountDownTimer lockInProgressResetTimer = new CountDownTimer(5000, 1)
		{
			public void onTick(long millisUntilFinished)
			{
			}

			public void onFinish()
			{
				setLockInProgress(false);
			}
		};

		lockInProgressResetTimer.start();
	}
}
