package com.meldevo.beam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvatix.onetalk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oneTalkProd";
  public static final int VERSION_CODE = 10182;
  public static final String VERSION_NAME = "7.4.3";
  public static final String STACK_REFERENCE = "261_93cdfa";
  public static final String GIT_REVISION = "e6b58a536b9e727895a0791343ed5a7460050f56";
  public static final String VMA_SDK_VERSION = "1.10.3";
  public static final String VVM_SDK_VERSION = "1.10.1";
  public static final int BUILD_NUMBER = 334;

  public static final boolean TEST_MODE = false;
  public static final boolean ENABLE_LICENCE_CHECK = false;

}
