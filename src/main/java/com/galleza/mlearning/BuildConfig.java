package com.galleza.mlearning;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galleza.mlearning";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phone";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "2.2.0 (P-K)";
}
