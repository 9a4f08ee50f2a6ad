/*
 * Looks up IkarusAdminReceiver among the app's declared receivers and checks its permission
 * attribute. A missing receiver or any other permission throws
 * ManifestRequirementsNotMetException, and the message names the required declaration.
 * DeviceLockerManifestChecker reuses findReceiver for its own check.
 */
package com.telnolin.android.internal.theftprotection;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.theftprotection.IkarusAdminReceiver;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

/**
 * Throws ManifestRequirementsNotMetException unless IkarusAdminReceiver is declared, guarded by
 * BIND_DEVICE_ADMIN. Without package info nothing is checked.
 */
public final class AdminReceiverManifestChecker {

	public static void checkManifest(Context context) {
		final PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);
		if (packageInfo == null)
			return;
		final ActivityInfo receiver = findReceiver(packageInfo, IkarusAdminReceiver.class.getName());
		// The permission must match exactly, so a receiver declared with no permission fails too.
		if (receiver == null || !Manifest.permission.BIND_DEVICE_ADMIN.equals(receiver.permission))
			throw new ManifestRequirementsNotMetException(IkarusAdminReceiver.class.getName()
					+ " declaration with permission " + Manifest.permission.BIND_DEVICE_ADMIN);
	}

	/**
	 * The declared receiver of that class name, or null.
	 */
	public static ActivityInfo findReceiver(PackageInfo packageInfo, String className) {
		if (packageInfo.receivers == null)
			return null;
		for (ActivityInfo receiver : packageInfo.receivers) {
			// Matches the full class name as the package info reports it. Null entries are
			// skipped, and the first match wins.
			if (receiver != null && receiver.name.equals(className))
				return receiver;
		}
		return null;
	}
}
