/*
 * Declares one method that returns the versions text described above.
 */
package lib.version;

/**
 * Gives the versions text of the registered libraries, as "name/version name/version ...".
 */
public interface VersionInfo {
  String getVersionString();
}
