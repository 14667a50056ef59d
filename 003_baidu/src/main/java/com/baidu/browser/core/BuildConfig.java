package com.baidu.browser.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.baidu.browser.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final boolean DEBUG_BUILD = true;
  public static final boolean DEBUG_RELEASE_BUILD = true;
  public static final boolean GRAY = true;
  public static final boolean HOTFIX_BUILD = false;
  public static final boolean ONLINE_BUILD = true;
}
