package com.telnolin.android.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telnolin.android.utils.ManifestRequirementsNotMetException;

public final class Imei {

  /**
   * Returns the device ID reported by the telephony manager (the Android ID on newer Android versions), or the pseudo id "000000000000000".
   *
   * @throws ManifestRequirementsNotMetException if the READ_PHONE_STATE permission is missing.
   */
  public static String get(Context ctx) throws ManifestRequirementsNotMetException {
    // Fifteen zeros is the pseudo id that isPseudoDeviceId recognises. It is returned whenever no
    // real id is obtained.
    String id = "000000000000000"; // dummy

    // The permission is required on every version, including those that read ANDROID_ID. A failing
    // check counts as granted.
    if (IkarusPermissionChecker.hasOwnAppPermission(ctx, android.Manifest.permission.READ_PHONE_STATE)) {
      try {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
          id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } else {
          id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Log.i("Telephony manager reporting device id " + id);

        if (id == null) {
          id = "000000000000000";
        }
      } catch (final Exception e) {
        Log.e("Could not retrieve id", e);
        id = "000000000000000";
      }
    } else {
      throw new ManifestRequirementsNotMetException(android.Manifest.permission.READ_PHONE_STATE);
    }

    return id;
  }

  public static boolean isPseudoDeviceId(String deviceId) {
    // Throws NullPointerException for a null deviceId.
    return deviceId.equals("000000000000000");
  }

}
