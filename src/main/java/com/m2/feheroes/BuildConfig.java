package com.m2.feheroes;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sylavik.panillaen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ujoyen";
  public static final int VERSION_CODE = 4892;
  public static final String VERSION_NAME = "4.9.202";
}
