/*
 * Holds fixed build metadata as compile-time constants that javac copies into every class reading
 * them.
 */
package app.buildinfo;

public final class BuildInfo {

  public static final String libraryPackageName = "com.google.firebase.installations.interop";

  public static final String buildType = "release";
  public static final boolean debug = false;
  public static final String versionName = "17.2.0";
}
