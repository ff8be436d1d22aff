package com.valdania.wallet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valdania.wallet";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.5.0";
  public static final String RMOZ_SERVER_URL = "http://203.0.113.10";
  public static final String RMOZ_PORT = "8081";
}
