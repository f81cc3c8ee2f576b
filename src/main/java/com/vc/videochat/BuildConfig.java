package com.vc.videochat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.vc.videochat";
  public static final String BUILD_TYPE = "release";
}
