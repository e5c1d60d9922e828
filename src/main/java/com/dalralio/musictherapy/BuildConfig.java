package com.dalralio.musictherapy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalralio.musictherapy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cyingyongbao";
  public static final int VERSION_CODE = 176;
  public static final String VERSION_NAME = "1.7.6";
}
