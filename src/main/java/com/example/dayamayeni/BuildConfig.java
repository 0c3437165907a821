package com.example.dayamayeni;

/** GRADLE: Sürüm + uygulama kimliği (applicationId). */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dayama.okey";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.6.0";
  public static final int VERSION_CODE = 19;
}
