package com.belrolix;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
