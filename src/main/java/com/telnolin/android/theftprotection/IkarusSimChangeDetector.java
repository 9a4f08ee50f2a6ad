package com.telnolin.android.theftprotection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.theftprotection.CurrentSim;
import com.telnolin.android.internal.theftprotection.SimChangePreferenceKeys;
import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.IkarusPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import static android.Manifest.permission.READ_PHONE_STATE;

/**
 * Detects changes in the SIM card. If such changes are detected, listeners are notified.
 */
public final class IkarusSimChangeDetector {

	public interface Listener {

		void onSimChanged(String previousSimId, String currentSimId);

		void onPermissionNotAvailable(String permission);
	}

	/**
	 * Application context, set once under lock by initialize. Null means not initialized.
	 */
	public static Context context;

	public static final Object lock = new Object();

	public static final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();

	/**
	 * Volatile because broadcasts set it on the handler thread while other threads read it.
	 * Nothing in this class resets it, so it stays true until the process ends.
	 */
	public static volatile boolean shuttingDown = false;

	public static void checkInitialized() {
		synchronized (lock) {
			if (context == null)
				throw new IkarusSimChangeDetectorNotInitializedException();
		}
	}

	/**
	 * Below API 23 permissions are granted at install, so a missing READ_PHONE_STATE means the
	 * manifest lacks it and initialization fails. From 23 on it may just not be granted yet, so
	 * listeners are told instead. During initialize no listener can be registered yet, because
	 * registerListener waits on lock and needs context.
	 */
	public static void checkManifest() {
		if (!IkarusPermissionChecker.hasOwnAppPermission(context, READ_PHONE_STATE)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				throw new ManifestRequirementsNotMetException(READ_PHONE_STATE);
			notifyPermissionNotAvailable();
		}

		PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);
		if (packageInfo == null)
			return;

		if (!CommonManifestChecker.hasApplicationSubclass(packageInfo))
			Log.w(
					"There is no <application> tag in your manifest file. " +
							"You are encouraged to put your IkarusSimChangeDetector.initialize call " +
							"into an Application subclass."
			);
	}

	/**
	 * Shutdown, permission and SIM readiness are checked before anything is read. Each early
	 * return leaves the saved SIM id untouched, so the next broadcast still compares against the
	 * last saved value.
	 */
	public static void checkSimChange() {
		Log.i("Checking SIM change");
		// Broadcasts after shutdown are neither reported nor saved.
		if (shuttingDown) {
			Log.w("Device is shutting down");
			return;
		}
		if (!IkarusPermissionChecker.hasOwnAppPermission(context, READ_PHONE_STATE)) {
			Log.w("READ_PHONE_STATE permission not available");
			notifyPermissionNotAvailable();
			return;
		}
		if (!isSimReady()) {
			Log.w("SIM not ready");
			return;
		}
		final String currentSimCardId = CurrentSim.get(context);
		final String previousSimCardId = SimChangePreferenceKeys.PREVIOUS_SIM_CARD_ID.get(context);
		Log.i("Current: " + currentSimCardId + ", previous: " + previousSimCardId);
		if (!previousSimCardId.equals(currentSimCardId)) {
			Log.i("SIM changed");
			// The enable flag gates only notification. The current SIM is saved either way, so a
			// change made while disabled is not reported after re-enabling.
			if (SimChangePreferenceKeys.SIM_CHANGE_DETECTION_ENABLED.get(context)) {
				listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
					@Override
					public void doRun(Listener listener) {
						listener.onSimChanged(previousSimCardId, currentSimCardId);
					}
				});
			}
		} else {
			Log.i("SIM unchanged");
		}
		saveCurrentSim();
	}

	/**
	 * Indicates whether the device has telephony support for a SIM-card.
	 */
	public static boolean hasSim() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return telephonyManager.getPhoneCount() != 0;
		} else {
			ConnectivityManager connectivityManager =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null &&
					telephonyManager.getDeviceId() != null;
		}
	}

	/**
	 * Indicates whether the SIM state can be evaluated.
	 *
	 * A missing SIM-card is regarded as ready.
	 */
	public static boolean isSimReady() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without SIM support this returns false, so checkSimChange never compares ids on such
		// devices.
		if (hasSim()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ||
						// no SIM card inserted?
						telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
			} else {
				return telephonyManager.getSubscriberId() != null ||
						// no SIM card inserted?
						telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
			}
		}
		return false;
	}

	public static void notifyPermissionNotAvailable() {
		listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
			@Override
			public void doRun(Listener listener) {
				listener.onPermissionNotAvailable(READ_PHONE_STATE);
			}
		});
	}

	/**
	 * Runs on the handler given to initialize, posted by IkarusSimReceiver. Other actions are
	 * ignored.
	 */
	public static void handleAction(String action) {
		Log.i(action);
		if (action.equals(Intent.ACTION_SHUTDOWN) || action.equals("android.intent.action.QUICKBOOT_POWEROFF")) {
			setShuttingDown();
		} else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
			checkSimChange();
		}
	}

	public static void setShuttingDown() {
		shuttingDown = true;
	}

	/**
	 * Saving the current SIM as a baseline before any broadcast keeps the first SIM_STATE_CHANGED
	 * from being reported as a change.
	 */
	public static void initializeSimState() {

		// The first-run initialization below is performed once. On API >= 29 it is
		// performed again as long as SIM_UPDATE_ANDROID10 is set.

		if (
				!SimChangePreferenceKeys.SIM_CHANGE_DETECTION_INITIALIZED.get(context) ||
				(
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
					SimChangePreferenceKeys.SIM_UPDATE_ANDROID10.get(context)
				)
		) {

			// Replace current SIM card ID
			saveCurrentSim();

			// Mark initialization
			SimChangePreferenceKeys.SIM_CHANGE_DETECTION_INITIALIZED.set(context, true);

			// Mark that we have done this first-run initialization for API >= 29 already
			SimChangePreferenceKeys.SIM_UPDATE_ANDROID10.set(context, false);
		}
	}

	/**
	 * Broadcast handling then runs on the main thread.
	 */
	public static void initialize(Context context) {
		initialize(context, new Handler(Looper.getMainLooper()));
	}

	/**
	 * Initializes the SIM-change detector with the application context and the handler on which
	 * received SIM broadcasts are processed.
	 *
	 * <p>
	 * You should call this method in the <code>onCreate</code> method of your Application
	 * subclass. Note that the Application subclass has to be set as
	 * <code>&lt;application android:name=".MyFile" ...</code> in your manifest file, otherwise
	 * its <code>onCreate</code> method is not called.
	 * </p>
	 *
	 * <p>
	 * You may call this method several times; calls after the first one have no effect.
	 * </p>
	 *
	 * @param applicationContext
	 *          the context containing <b>only</b> application-specific information
	 * @param handler
	 *          the handler on which received SIM broadcasts are handled
	 *
	 * @throws NullPointerException
	 *          if context or handler is null
	 */
	public static void initialize(Context applicationContext, Handler handler) {
		if (applicationContext == null)
			throw new NullPointerException("context cannot be null");
		if (handler == null)
			throw new NullPointerException("handler cannot be null");
		synchronized (lock) {
			if (context != null) {
				Log.w("SIM-change detection already initialized, returning");
				return;
			}
			// Only the application context is kept, so a passed Activity is not held by this
			// static field. It must be set before checkManifest and initializeSimState, which read
			// it.
			context = applicationContext.getApplicationContext();
			checkManifest();
			// Set before initializeSimState, so broadcasts arriving from here on find a handler
			// instead of throwing.
			IkarusSimReceiver.setHandler(handler);
			initializeSimState();
		}
	}

	/**
	 * Sets whether listeners are notified when a SIM-card change is detected.
	 *
	 * @param enabled
	 *            Whether or not to enable SIM-change detection.
	 */
	public static void enable(boolean enabled) {
		checkInitialized();
		SimChangePreferenceKeys.SIM_CHANGE_DETECTION_ENABLED.set(context, enabled);
	}

	public static boolean isEnabled() {
		checkInitialized();
		return SimChangePreferenceKeys.SIM_CHANGE_DETECTION_ENABLED.get(context);
	}

	public static void saveCurrentSim() {
		// Without READ_PHONE_STATE, or during shutdown, nothing is stored.
		if (!IkarusPermissionChecker.hasOwnAppPermission(context, READ_PHONE_STATE)) {
			Log.w("READ_PHONE_STATE permission not available");
			listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
				@Override
				public void doRun(Listener listener) {
					listener.onPermissionNotAvailable(READ_PHONE_STATE);
				}
			});
			return;
		}
		if (shuttingDown) {
			Log.w("Device is shutting down");
			return;
		}
		CurrentSim.set(context, CurrentSim.get(context));
	}

	/**
	 * Registers a listener that is notified when a SIM-card change is detected.
	 *
	 * <p>
	 * SIM changes are reported on the handler that was passed to
	 * {@link #initialize(Context, android.os.Handler)}.
	 * </p>
	 *
	 * @param listener
	 *         The listener to register.
	 *
	 * @throws NullPointerException
	 *         if listener is null
	 * @throws IkarusSimChangeDetectorNotInitializedException
	 *          if <code>IkarusSimChangeDetector.initialize</code> has not been called prior
	 *          to calling this method.
	 */
	public static void registerListener(Listener listener) {
		if (listener == null)
			throw new NullPointerException("listener cannot be null");
		checkInitialized();
		// SIM changes reach listeners on the handler thread. Permission notices can come from
		// whichever thread calls saveCurrentSim or checkManifest.
		listeners.add(listener);
	}

	/**
	 * Unregisters a previously registered listener so that it is no longer notified when a
	 * SIM-card change is detected.
	 *
	 * @param listener
	 *         The listener to unregister.
	 *
	 * @throws NullPointerException
	 *         if listener is null
	 * @throws IkarusSimChangeDetectorNotInitializedException
	 *          if <code>IkarusSimChangeDetector.initialize</code> has not been called prior
	 *          to this method.
	 */
	public static void unregisterListener(Listener listener) {
		if (listener == null)
			throw new NullPointerException("listener cannot be null");
		checkInitialized();
		listeners.remove(listener);
	}

}
