package com.telnolin.android.internal.utils;

/**
 * Passes the unique device ID to the native layer.
 */
public class DeviceIdSetter {

  public static void set(final String deviceId) {
	  // The boolean returned by the native setter is ignored.
	  setUniqueDeviceIdImpl(deviceId);
  }

  /**
   * Sets the device ID.
   *
   * @param deviceId Unique identifier of the device, for example retrieved using the Android API.
   */
  public static native boolean setUniqueDeviceIdImpl(String deviceId);

}
