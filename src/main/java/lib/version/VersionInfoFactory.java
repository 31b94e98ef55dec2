package lib.version;

import c.b.d.g.e;
import c.b.d.g.g;

/**
 * Factory that creates {@link VersionInfoImpl} instances.
 */
public final class VersionInfoFactory implements g {

  public static final VersionInfoFactory INSTANCE = new VersionInfoFactory();

  public static g getComponent() {
    return INSTANCE;
  }

  /**
   * Delegates to VersionInfoImpl.create; the single shared INSTANCE serves every call.
   */
  @Override
  public Object a(e componentContainer) {
    return VersionInfoImpl.create(componentContainer);
  }
}
