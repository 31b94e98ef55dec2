/*
 * A single stateless instance builds a VersionInfoImpl from whatever container the component
 * framework passes in.
 */
package lib.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that creates {@link VersionInfoImpl} instances.
 */
public final class VersionInfoFactory implements ComponentFactory {

  public static final VersionInfoFactory INSTANCE = new VersionInfoFactory();

  public static ComponentFactory getComponent() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer componentContainer) {
    return VersionInfoImpl.create(componentContainer);
  }
}
