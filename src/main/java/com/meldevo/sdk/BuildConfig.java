package com.meldevo.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String SDK_VERSION = "4.0.0";
  public static final String SDK_NAME = "VerizonSDK";
  public static final String LIBRARY_PACKAGE_NAME = "com.meldevo.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oneTalkProd";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String GIT_REVISION = "fcaf94cefb91312085100964624df4434013a106";
  public static final int API_VERSION = 4;
}
