/*
 * Keeps a single lazily created registry whose version set is read under a lock.
 */
package lib.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of library versions.
 */
public class LibraryVersionRegistry {

    public static volatile LibraryVersionRegistry instance;
    public final Set<LibraryVersion> versions = new HashSet<>();

    /**
     * @return singleton instance of registry.
     */
    public static LibraryVersionRegistry getInstance() {
        // Double-checked locking: the volatile field publishes a fully built instance, and the
        // local copy saves a second volatile read.
        LibraryVersionRegistry result = instance;
        if (result == null) {
            synchronized (LibraryVersionRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new LibraryVersionRegistry();
                }
            }
        }
        return result;
    }

    public Set<LibraryVersion> getVersions() {
        synchronized (versions) {
            // Returns an unmodifiable view of the live set, so later changes to versions show
            // through it.
            return Collections.unmodifiableSet(versions);
        }
    }

}
