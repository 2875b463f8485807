package com.dalrovel.g2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrovel.arthurlegend.tw";
  public static final String BUILD_TYPE = "shipping";
  public static final String FLAVOR = "tw";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "0.1.27";
}
