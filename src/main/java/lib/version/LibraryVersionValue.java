/*
 * Holds an immutable library name and version pair; the constructor rejects a null for either.
 */
package lib.version;

import javax.annotation.Nonnull;

public final class LibraryVersionValue extends LibraryVersion {

  public final String libraryName;
  public final String version;

  public LibraryVersionValue(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      // Any LibraryVersion with the same name and version is equal, whatever its class.
      return this.libraryName.equals(that.getLibraryName()) && this.version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both fields with the multiplier 1000003, so instances that are equal here always get
    // the same hash.
    int hash = 1;
    hash *= 1000003;
    hash ^= libraryName.hashCode();
    hash *= 1000003;
    hash ^= version.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }

}
