package com.jalvolin.carsystem;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalvolin.carsystem";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ACR_CarSystemProduction";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.172704";
  // Fields from product flavor: ACR_CarSystemProduction
  public static final String GATEWAY_URL = "https://gateway.example/api/v1";
}
