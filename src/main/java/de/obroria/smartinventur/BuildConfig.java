package de.obroria.smartinventur;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.obroria.smartinventur.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "l200";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.2.13";
}
