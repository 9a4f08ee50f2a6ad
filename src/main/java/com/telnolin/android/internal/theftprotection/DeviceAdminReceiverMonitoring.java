/*
 * Only logs the change. Each callback reads DeviceAdmin.isActive, which already sees the new state
 * because DeviceAdmin is updated before these methods run.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

/**
 * Told by IkarusAdminReceiver of each change of the administrator state, after DeviceAdmin has
 * taken it over; it logs the change together with what the system reports.
 */
public final class DeviceAdminReceiverMonitoring {

	public static void onDeviceAdminEnabled(Context context) {
		Log.i("Device administrator enabled, active: " + DeviceAdmin.getInstance().isActive(context));
	}

	public static void onDeviceAdminDisabled(Context context) {
		Log.i("Device administrator disabled, active: " + DeviceAdmin.getInstance().isActive(context));
	}
}
