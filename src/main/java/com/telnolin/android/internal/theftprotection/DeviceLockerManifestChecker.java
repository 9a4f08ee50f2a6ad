/*
 * Runs the administrator check first, which throws on its own failure, then requires a declaration
 * of IkarusDeviceLocker.Receiver, whatever permission that declaration carries.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.theftprotection.IkarusDeviceLocker;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

/**
 * The device locker locks through the device administrator and, from Android 7 on, unlocks on the
 * USER_PRESENT broadcast to IkarusDeviceLocker.Receiver, so both receivers must be declared.
 */
public final class DeviceLockerManifestChecker {

	public static void checkManifest(Context context) {
		AdminReceiverManifestChecker.checkManifest(context);
		// The package info is fetched again; without it the receiver check is skipped, as in
		// AdminReceiverManifestChecker.
		final PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);
		if (packageInfo == null)
			return;
		if (AdminReceiverManifestChecker.findReceiver(packageInfo, IkarusDeviceLocker.Receiver.class.getName()) == null)
			throw new ManifestRequirementsNotMetException(IkarusDeviceLocker.Receiver.class.getName() + " declaration");
	}
}
