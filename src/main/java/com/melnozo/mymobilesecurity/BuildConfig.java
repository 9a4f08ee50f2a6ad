package com.melnozo.mymobilesecurity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.melnozo.mapstsw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "softonicProduction";
  public static final String FLAVOR_brand = "softonic";
  public static final String FLAVOR_server = "production";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "1.0.36";
}
