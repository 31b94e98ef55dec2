package lib.version;

import c.b.d.g.d;

/**
 * Component registration for a single library version.
 */
public class LibraryVersionComponent {

  /**
   * Creates a component that provides the given library version as a {@link LibraryVersion}.
   */
  public static d<?> createComponent(String libraryName, String version) {
    // A null name or version fails in LibraryVersion.create, before any component is built.
    return d.g(
            LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }
}
