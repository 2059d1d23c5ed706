package com.meldevo.nexosconfig;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.meldevo.nexosconfig";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oneTalkProd";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean IS_TAS_CONFIG = false;
  public static final boolean IS_NOKIA_CONFIG = false;
  public static final boolean IS_MAVENIR_CONFIG = false;
  public static final int API_VERSION = 4;
  public static final boolean MULTI_MDN_ENABLED = false;
}
