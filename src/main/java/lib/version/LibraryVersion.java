package lib.version;

import javax.annotation.Nonnull;

/**
 * Represents a basic version info for a library.
 */
public abstract class LibraryVersion {

    /**
     * Creates an instance from library name and version.
     */
    public static LibraryVersion create(String libraryName, String version) {
        // Every instance made here is a LibraryVersionValue, so a null name or version throws
        // NullPointerException.
        return new LibraryVersionValue(libraryName, version);
    }

    /**
     * Library component name.
     */
    @Nonnull
    public abstract String getLibraryName();

    /**
     * Library component version.
     */
    @Nonnull
    public abstract String getVersion();
}
