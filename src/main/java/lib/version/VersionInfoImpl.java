package lib.version;

import c.b.d.g.d;
import c.b.d.g.e;
import c.b.d.g.n;
import lib.version.h;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoImpl implements h {

  public final String versionString;
  public final LibraryVersionRegistry registry;

  public VersionInfoImpl(Set<LibraryVersion> libraryVersions, LibraryVersionRegistry registry) {
    // The string for the given set is built only once, here; the registry part is reread on every
    // call to a().
    this.versionString = toVersionString(libraryVersions);
    this.registry = registry;
  }

  /**
   * Builds the component that provides {@link h} from all registered {@link LibraryVersion}s.
   */
  public static d<h> getComponent() {
    c.b.d.g.d.b_2 builder = d.a(h.class);
    builder.b(n.f(LibraryVersion.class));
    builder.e(VersionInfoFactory.getComponent());
    return builder.c();
  }

  public static h create(e componentContainer) {
    return new VersionInfoImpl(componentContainer.b(LibraryVersion.class),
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
  public String a() {
    Set<LibraryVersion> versions = registry.getVersions();
    // A separating space is added only when the registry holds at least one version.
    return versions.isEmpty() ? versionString
            : versionString + " " + toVersionString(versions);
  }

}
