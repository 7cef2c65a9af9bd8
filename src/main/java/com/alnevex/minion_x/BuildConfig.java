package com.alnevex.minion_x;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.alnevex.minion_x";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.05s";
  public static final int VERSION_CODE = 105;
}
