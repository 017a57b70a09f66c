package com.weltadex.news;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.weltadex.news";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "simply";
  public static final int VERSION_CODE = 196;
  public static final String VERSION_NAME = "1.96";
}
