package com.telnolin.android.internal.utils;

/**
 * Passes the Android ID (as retrieved using the Android API) to the native layer.
 */
public class AndroidIdSetter {

  public static void set(String androidId) {
    // The boolean result of the native call is discarded, so callers get no status.
    setAndroidIdImpl(androidId);
  }

  /**
   * Sets the Android ID.
   *
   * @param deviceId Identifier of the device, retrieved using the Android API.
   */
  public static native boolean setAndroidIdImpl(String deviceId);

}
