package com.zalnelio.mykj;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalnelio.mykj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ZALNELIO";
  public static final int VERSION_CODE = 20250608;
  public static final String VERSION_NAME = "1.2.4";
  public static final int g_current_oem = 1;
}
