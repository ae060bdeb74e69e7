package com.brarilin.glt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brarilin.forestmanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "JJ_LinChang";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.5.0.18";
  public static final String DEFAULT_URL = "http://forestry.example:8004/ForestFarm/";
  public static final String PORT_NUMBER = "364098";
}
