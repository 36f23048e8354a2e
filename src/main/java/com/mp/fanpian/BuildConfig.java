package com.mp.fanpian;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
