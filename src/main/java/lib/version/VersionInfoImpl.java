package lib.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoImpl implements VersionInfo {

  public final String versionString;
  public final LibraryVersionRegistry registry;

  public VersionInfoImpl(Set<LibraryVersion> libraryVersions, LibraryVersionRegistry registry) {
    // The string for the given set is built only once, here; the registry part is reread on every
    // call to getVersionString().
    this.versionString = toVersionString(libraryVersions);
    this.registry = registry;
  }

  /**
   * Builds the component that provides {@link VersionInfo} from all registered
   * {@link LibraryVersion}s.
   */
  public static Component<VersionInfo> getComponent() {
    Component.Builder<VersionInfo> builder = Component.builder(VersionInfo.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(VersionInfoFactory.getComponent());
    return builder.build();
  }

  public static VersionInfo create(ComponentContainer componentContainer) {
    return new VersionInfoImpl(componentContainer.setOf(LibraryVersion.class),
            LibraryVersionRegistry.getInstance());
  }

  /**
   * Joins entries as "name/version" with single spaces between them and none at the end. For
   * example, {a 1.0, b 2} gives "a/1.0 b/2". Order follows the set's iteration order, and an empty
   * set gives "".
   */
  public static String toVersionString(Set<LibraryVersion> versions) {
    StringBuilder liteVersion = new StringBuilder();
    Iterator<LibraryVersion> iterator = versions.iterator();
    while (iterator.hasNext()) {
      LibraryVersion version = iterator.next();
      liteVersion.append(version.getLibraryName())
              .append('/').append(version.getVersion());
      if (iterator.hasNext()) {
        liteVersion.append(' ');
      }
    }
    return liteVersion.toString();
  }

  /**
   * @return the "name/version" list, followed by the versions held in the registry if there are any.
   */
  @Override
  public String getVersionString() {
    Set<LibraryVersion> versions = registry.getVersions();
    // A separating space is added only when the registry holds at least one version.
    return versions.isEmpty() ? versionString
            : versionString + " " + toVersionString(versions);
  }

}
