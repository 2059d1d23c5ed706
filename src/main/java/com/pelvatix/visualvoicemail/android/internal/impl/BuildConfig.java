package com.pelvatix.visualvoicemail.android.internal.impl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelvatix.visualvoicemail.android.internal.impl";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.pelvatix.visualvoicemail.android.internal.impl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "v1.10.1-3-g939bfc6";
}
