/*
 * Compile-time constants for this build: a non-debug release build with its flavor, version code
 * and version name, plus three feature switches that are all off.
 */
package com.zalvilor.android.hicamera;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.selfie.camera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "selfieGP";
  public static final int VERSION_CODE = 540;
  public static final String VERSION_NAME = "1.0.0";

  public static final boolean FIRST_FEATURE_ENABLED = false;
  public static final boolean SECOND_FEATURE_ENABLED = false;
  public static final boolean THIRD_FEATURE_ENABLED = false;

}
