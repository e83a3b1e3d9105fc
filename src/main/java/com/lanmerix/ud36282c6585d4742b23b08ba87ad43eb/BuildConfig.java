package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
