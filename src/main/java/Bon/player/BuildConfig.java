package Bon.player;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
