package com.pelnodor.jufenbao;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
