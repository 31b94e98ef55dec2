package lib.version;

import kotlin.KotlinVersion;

/**
 * Reads the version of the Kotlin runtime. When Kotlin is not on the class path, the lookup
 * raises a {@link NoClassDefFoundError} and no version is returned.
 */
public final class KotlinVersionProvider {

  /**
   * Returns the Kotlin version if it can be retrieved. returns null otherwise.
   *
   * @return the Kotlin version or null.
   */
  public static String getKotlinVersion() {
    // Only NoClassDefFoundError is caught; any other error from the lookup propagates to the
    // caller.
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
