package com.pelvatix.messaging.vzmsgs.common;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.pelvatix.messaging.vzmsgs.common";
  public static final String LIBRARY_PACKAGE_NAME = "com.pelvatix.messaging.vzmsgs.common";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "v1.10.3-3-ge8f111e";
  public static final boolean DEBUG = false;
  public static final boolean LOG_INFO_ENABLED = true;
  public static final boolean LOG_DEBUG_ENABLED = true;
  public static final boolean LOG_WARN_ENABLED = true;
  public static final boolean LOG_ERROR_ENABLED = true;
  public static final boolean LOG_ACRA_ENABLED = true;
  public static final boolean LOG_ACRA_ERROR_ENABLED = true;
  public static final String GIFITING_SERVER = "https://gift.messaging.example/gifting/v1/";
  public static final String MMSC_SERVER = "http://mms.messaging.example/servlets/mms";
  public static final String SM_SERVER = "https://sm.messaging.example";
  public static final String IMAP_SERVER_HOST = "imap.messaging.example";
  public static final int IMAP_SERVER_PORT = 993;
  public static final boolean IMAP_SERVER_SSL = true;
  public static final String VMA_SERVER_HOST = "services.messaging.example";
  public static final int VMA_SERVER_PORT = 443;
  public static final boolean VMA_SERVER_SSL = true;
  public static final String BUILD_TYPE = "release";
}
