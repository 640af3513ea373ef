package com.lorrelix.imageeditor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrelix.imageeditor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sa";
}
