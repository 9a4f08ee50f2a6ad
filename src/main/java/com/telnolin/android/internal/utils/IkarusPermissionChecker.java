package com.telnolin.android.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class IkarusPermissionChecker {

  public interface Listener {
    void onAllPermissionsAvailable();

    void onPermissionMissing();
  }

  /**
   * Shared static list. Listeners are called in registration order, and a listener registered
   * twice is notified twice.
   */
  public static final List<Listener> listeners = new ArrayList<IkarusPermissionChecker.Listener>();

  //
  // Listener interface
  //

  public static void notifyAllPermissionsAvailable() {
    for (final Listener listener : listeners) {
      listener.onAllPermissionsAvailable();
    }
  }

  public static void notifyPermissionMissing() {
    for (final Listener listener : listeners) {
      listener.onPermissionMissing();
    }
  }

  /**
   * Checks app permissions for runtime.
   *
   * @param ctx The activity context.
   * @return True on success, otherwise a missing permission was detected.
   */
  public static boolean checkAllPermissionsGranted(final Context ctx) {
    // Below Marshmallow, permissions are granted at install, so this returns true without
    // notifying anyone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PackageInfo packageInfo;
      try {
        packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);

        // Check the individual permissions
        // If a permission is not available, abort
        if (packageInfo.requestedPermissions != null) {
          // Stops at the first missing permission, notifying onPermissionMissing once.
          for (final String permission : packageInfo.requestedPermissions) {
            if (!IkarusPermissionChecker.hasOwnAppPermission(ctx, permission)) {
              IkarusPermissionChecker.notifyPermissionMissing();
              return false;
            }
          }

          // No notification happens when no permissions are requested or the lookup fails, yet the
          // method still returns true.
          IkarusPermissionChecker.notifyAllPermissionsAvailable();
        }
      } catch (final PackageManager.NameNotFoundException e) {
        Log.e("Reading app permissions failed.");
      }
    }

    return true;
  }

  /**
   * Gets all permissions that have not yet been granted.
   *
   * @param ctx The activity context.
   * @return The list of all missing permissions, an empty list if all needed permissions are available.
   */
  public static List<String> getMissingPermissions(final Context ctx) {
    List<String> missingPermissions = new ArrayList<String>();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PackageInfo packageInfo;
      try {
        packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);

        // Check the individual permissions
        if (packageInfo.requestedPermissions != null) {
          for (final String permission : packageInfo.requestedPermissions) {
            if (!IkarusPermissionChecker.hasOwnAppPermission(ctx, permission)) {
              missingPermissions.add(permission);
            }
          }
        }
      } catch (final PackageManager.NameNotFoundException e) {
        Log.e("Reading app permissions failed.");
      }
    }

    // Unlike checkAllPermissionsGranted, this also notifies below Marshmallow and after a failed
    // lookup. It never notifies a missing permission.
    if (missingPermissions.isEmpty()) {
      IkarusPermissionChecker.notifyAllPermissionsAvailable();
    }
    return missingPermissions;
  }

  /**
   * Checks whether this app has been granted the given permission.
   *
   * @param ctx
   * @param permission
   * @return True if permission is granted, or if the check itself fails.
   */
  public static boolean hasOwnAppPermission(final Context ctx, final String permission) {
    final PackageManager packageManager = ctx.getPackageManager();
    try {
      if (packageManager.checkPermission(permission, ctx.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    } catch (final Exception e) {
      // An exception counts as granted, so the permission is never reported missing.
      Log.e("Cannot find out whether app has permission, will assume true", e);
      return true;
    }

    return true;
  }

  public static boolean hasReadPermission(final Context c) {
    // Side effect: may notify listeners through getMissingPermissions.
    return !getMissingPermissions(c).contains(android.Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  public static boolean hasWritePermission(final Context c) {
    return !getMissingPermissions(c).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public static void registerListener(final Listener listenerToRegister) {
    // Null is ignored; duplicates are kept.
    if (listenerToRegister != null) {
      listeners.add(listenerToRegister);
    }
  }

  public static void unregisterListener(final Listener listenerToUnregister) {
    listeners.remove(listenerToUnregister);
  }
}
