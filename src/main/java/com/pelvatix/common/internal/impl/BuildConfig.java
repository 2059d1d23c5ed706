package com.pelvatix.common.internal.impl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "v1.1.1-2-g90f6f4e";
  public static final int VERSION_CODE = 3;
  public static final String BUILD_TYPE = "release";
}
