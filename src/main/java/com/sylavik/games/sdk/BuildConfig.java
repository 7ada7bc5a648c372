package com.sylavik.games.sdk;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.sylavik.games.sdk";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sylavik.games.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "studio";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.1.5";
  public static final String ujoy_country = "us";
  public static final boolean LOG_DEBUG = false;
}
