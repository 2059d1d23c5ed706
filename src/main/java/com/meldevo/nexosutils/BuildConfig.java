package com.meldevo.nexosutils;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.meldevo.nexosutils";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oneTalkProd";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean ENABLE_LOG = false;
}
