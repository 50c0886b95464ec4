package com.dorvofen.lbs.venue;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.dorvofen.lbs.venue";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 13300;
  public static final String VERSION_NAME = "1.3.3";
}
