/*
 * Static entry points for querying, granting and revoking the app's device-administrator status;
 * each one rejects a null Context or Activity with a NullPointerException before delegating to
 * DeviceAdmin. The three activation overloads first call
 * AdminReceiverManifestChecker.checkManifest on the same context and only then
 * DeviceAdmin.activate. The Activity variants also pass a request code to DeviceAdmin, and one of
 * them passes an explanation as well.
 */
package com.telnolin.android.theftprotection;

import android.app.Activity;
import android.content.Context;

import com.telnolin.android.internal.theftprotection.AdminReceiverManifestChecker;
import com.telnolin.android.internal.theftprotection.DeviceAdmin;

public final class IkarusDeviceAdminstratorControl
{

	public static boolean isAppDeviceAdministrator(Context context)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		return DeviceAdmin.getInstance().isActive(context);
	}

	public static void removeAppAsDeviceAdministrator(Context context)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		// Unlike activation, deactivation runs no manifest check.
		DeviceAdmin.deactivate(context);
	}

	public static void setAppAsDeviceAdministrator(Context context)
	{
		if (context == null)
		{
			throw new NullPointerException("context cannot be null");
		}
		AdminReceiverManifestChecker.checkManifest(context);
		DeviceAdmin.activate(context);
	}

	public static void setAppAsDeviceAdministrator(Activity activity, int requestCode)
	{
		if (activity == null)
		{
			throw new NullPointerException("activity cannot be null");
		}
		AdminReceiverManifestChecker.checkManifest(activity);
		DeviceAdmin.activate(activity, requestCode);
	}

	public static void setAppAsDeviceAdministrator(Activity activity, int requestCode, String explanation)
	{
		if (activity == null)
		{
			throw new NullPointerException("activity cannot be null");
		}
		AdminReceiverManifestChecker.checkManifest(activity);
		DeviceAdmin.activate(activity, requestCode, explanation);
	}

}
