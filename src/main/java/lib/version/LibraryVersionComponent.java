package lib.version;

import com.google.firebase.components.Component;

/**
 * Component registration for a single library version.
 */
public class LibraryVersionComponent {

  /**
   * Creates a component that provides the given library version as a {@link LibraryVersion}.
   */
  public static Component<?> createComponent(String libraryName, String version) {
    // A null name or version fails in LibraryVersion.create, before any component is built.
    return Component.intoSet(
            LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }
}
