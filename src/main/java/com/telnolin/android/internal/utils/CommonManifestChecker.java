package com.telnolin.android.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class CommonManifestChecker {

  /**
   * Returns null when the package manager cannot find this app's own package, so callers must
   * handle null.
   */
  public static PackageInfo getOwnPackageInfo(Context context) {
    PackageInfo ownPackageInfo = null;
    try {
      ownPackageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(
          context.getPackageName(),
          android.content.pm.PackageManager.GET_ACTIVITIES | android.content.pm.PackageManager.GET_RECEIVERS
              | android.content.pm.PackageManager.GET_SERVICES | android.content.pm.PackageManager.GET_DISABLED_COMPONENTS);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("Fatal error, own app not found", e);
    }

    return ownPackageInfo;
  }

  public static boolean hasApplicationSubclass(PackageInfo ownPackageInfo) {
    // Precondition: ownPackageInfo is non-null, so a failed lookup result cannot be passed
    // straight in. className names the Application subclass and is null without one.
    return ownPackageInfo.applicationInfo != null && ownPackageInfo.applicationInfo.className != null;
  }

}
