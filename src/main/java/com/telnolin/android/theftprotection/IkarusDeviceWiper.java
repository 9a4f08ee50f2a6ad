package com.telnolin.android.theftprotection;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.theftprotection.AdminReceiverManifestChecker;
import com.telnolin.android.internal.theftprotection.DeviceAdmin;
import com.telnolin.android.internal.utils.ExternalMounts;
import com.telnolin.android.internal.utils.Log;

import java.io.File;

/**
 * Provides methods to wipe the internal memory of a device and to
 * wipe external storage partitions (e.g. SD cards).
 */

@ClassEncryption
@StringEncryption
public final class IkarusDeviceWiper {

	/**
	 * ONLY_SYSTEM wipes device data through DeviceAdmin only. EVERYTHING wipes external storage
	 * first, then device data.
	 */
	public enum Scope {

		/**
		 * Wipes all mounted external storage partitions.
		 */
		ONLY_EXTERNAL_STORAGE,

		ONLY_SYSTEM,
		EVERYTHING
	}

	/**
	 * Depth-first, because a directory only deletes once it is empty. If listFiles returns null (a
	 * plain file or an unreadable directory), nothing is deleted, not even the argument itself.
	 * Failed deletions are logged and skipped, so the parent directory then stays too.
	 */
	public static void deleteRecursively(File file) {
		File[] files = file.listFiles();
		if (files == null)
			return;
		for (File currentFile : files) {
			if (currentFile.isDirectory())
				deleteRecursively(currentFile);
			else {

				// Delete the file and log failure if necessary, without the full path.
				if (!currentFile.delete())
					Log.d("Could not delete file...");
			}
		}
		// Delete the directory just wiped and log failure if necessary, without the full path.
		if (!file.delete())
			Log.d("Could not delete directory...");
	}

	/**
	 * Each mount has its own catch, so one failing mount does not stop the others. An exception
	 * from ExternalMounts.get itself still propagates.
	 */
	public static void wipeExternalStorage(Context context) {
		for (String directory : ExternalMounts.get(context)) {
			try {
				deleteRecursively(new File(directory));
			} catch (Exception e) {
				Log.e("Could not wipe directory " + directory, e);
			}
		}
	}

	public static void wipeExternalStorageSafely(Context context) {
		try {
			wipeExternalStorage(context);
		} catch (Exception e) {
			Log.e("Could not retrieve mounted devices", e);
		}
	}

	public static void wipeDeviceData(Context context) {
		DeviceAdmin.wipeData(context);
	}

	public static void wipeDeviceDataSafely(Context context) {
		try {
			DeviceAdmin.wipeData(context);
		} catch (Exception e) {
			Log.e("wiping failed", e);
		}
	}

	/**
	 * Wipes all mounted external storage partitions and then wipes the device data.
	 *
	 * <p>
	 * <b>Note:</b> Exceptions thrown while wiping are logged but not rethrown.
	 *
	 * @param context the application context
	 *
	 * @throws NullPointerException
	 *           if context is null
	 */
	@Deprecated
	public static void wipeDevice(Context context) {
		if (context == null)
			throw new NullPointerException("context cannot be null");
		// Runs before anything is deleted.
		AdminReceiverManifestChecker.checkManifest(context);
		wipeExternalStorageSafely(context);
		wipeDeviceDataSafely(context);
	}

	/**
	 * <b>Note:</b> If an exception occurs while wiping external storage, it will be caught,
	 * logged, but not rethrown. The same applies to exceptions while wiping internal storage,
	 * except for a {@link SecurityException}, which is reported as
	 * {@link IkarusNotDeviceAdministratorException}.
	 *
	 * @throws NullPointerException
	 *           if context or scope is null
	 * @throws IkarusNotDeviceAdministratorException
	 *           if the app has lost its device administrator privileges due to a user action.
	 */
	public static void wipeDevice(Context context, Scope scope) throws IkarusNotDeviceAdministratorException {
		if (context == null)
			throw new NullPointerException("context cannot be null");
		if (scope == null)
			throw new NullPointerException("scope cannot be null");
		AdminReceiverManifestChecker.checkManifest(context);
		// External failures are swallowed here, so under EVERYTHING the device-data wipe still
		// runs.
		if (scope.equals(Scope.ONLY_EXTERNAL_STORAGE) || scope.equals(Scope.EVERYTHING)) {
			try {
				wipeExternalStorage(context);
			} catch (Exception e) {
				Log.e("Could not wipe external data", e);
			}
		}
		if (scope.equals(Scope.ONLY_SYSTEM) || scope.equals(Scope.EVERYTHING)) {
			try {
				wipeDeviceData(context);
			} catch (SecurityException e) {
				Log.e("Could not wipe internal data due to SecurityException; user probably removed app as a device administrator", e);
				throw new IkarusNotDeviceAdministratorException(e.getMessage());
			} catch (Exception e) {
				Log.e("Could not wipe internal data", e);
			}
		}
	}

}
