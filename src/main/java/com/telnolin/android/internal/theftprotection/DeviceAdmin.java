/*
 * Wraps the DevicePolicyManager calls for the app's administrator component, built from
 * IkarusAdminReceiver. A singleton remembers the state the receiver last reported. Every activate
 * overload opens the same ACTION_ADD_DEVICE_ADMIN screen, and isActive combines the remembered
 * state with the system's answer.
 */
package com.telnolin.android.internal.theftprotection;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.theftprotection.IkarusAdminReceiver;

/**
 * The app's device administrator, IkarusAdminReceiver: asks the user to activate it, removes it,
 * tells whether it is active and wipes the device through it.
 */
public final class DeviceAdmin {

	/**
	 * Created eagerly; the static methods need no instance, and only setActive and isActive use
	 * it.
	 */
	public static final DeviceAdmin instance = new DeviceAdmin();

	/**
	 * What IkarusAdminReceiver last reported; null until it reports.
	 */
	public volatile Boolean active;

	public static DeviceAdmin getInstance() {
		return instance;
	}

	public static ComponentName getComponentName(Context context) {
		return new ComponentName(context, IkarusAdminReceiver.class);
	}

	public static DevicePolicyManager getDevicePolicyManager(Context context) {
		return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	/**
	 * The system's screen that asks the user to activate the administrator.
	 */
	public static Intent getActivationIntent(Context context) {
		final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getComponentName(context));
		return intent;
	}

	public static void activate(Context context) {
		final Intent intent = getActivationIntent(context);
		// NEW_TASK is required when starting an activity from a non-activity Context, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The user's answer comes back to the activity's onActivityResult with requestCode.
	 */
	public static void activate(Activity activity, int requestCode) {
		activity.startActivityForResult(getActivationIntent(activity), requestCode);
	}

	public static void activate(Activity activity, int requestCode, String explanation) {
		final Intent intent = getActivationIntent(activity);
		// The explanation appears on the system's activation screen.
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void deactivate(Context context) {
		getDevicePolicyManager(context).removeActiveAdmin(getComponentName(context));
	}

	/**
	 * Throws SecurityException when the app is not an active administrator.
	 */
	public static void wipeData(Context context) {
		// Flags of 0 wipe the data with none of the extra wipe options.
		getDevicePolicyManager(context).wipeData(0);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The system still lists the administrator while onDisabled runs, so a disabling reported by
	 * the receiver counts first.
	 */
	public boolean isActive(Context context) {
		// When active is null (nothing reported yet) or true, the system alone decides. When it is
		// false, the result is false even while the system still lists the administrator.
		return !Boolean.FALSE.equals(active) && getDevicePolicyManager(context).isAdminActive(getComponentName(context));
	}
}
