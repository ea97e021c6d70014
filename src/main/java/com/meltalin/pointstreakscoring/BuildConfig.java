package com.meltalin.pointstreakscoring;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meltalin.pointstreakscoring";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productHockey";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1Gb4";
}
