package ru.beldador.otk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.beldador.countryclub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "countryclub";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "106default" + "countryclub-" + "RELEASE";
  // Fields from build type: release
  public static final boolean debug = false;
}
