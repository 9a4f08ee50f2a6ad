package com.telnolin.android.internal.utils;

public final class SdksVersionNumber {

  /**
   * Get the current SDK version number
   *
   * @return SDK version number
   */
  public static String get() {
    // Fixed string, not read from build metadata.
    return "1.5.4";
  }

}
