package net.lanverel.bsx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.lanverel.bsx";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 283;
  public static final String VERSION_NAME = "2.8.3";
  public static final String UTSVersion = "46314530323844";
  public static final String OAK = "YOUR_APP_KEY";
}
