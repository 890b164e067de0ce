package com.beltato.download;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.beltato.download";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1080;
  public static final String VERSION_NAME = "v1.0.8.0";
}
