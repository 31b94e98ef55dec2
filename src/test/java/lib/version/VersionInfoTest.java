/*
 * Tests check how VersionInfoImpl turns library name/version pairs into one space-separated
 * string. It is checked once through a Firebase ComponentRuntime that holds version components,
 * once directly on given sets, and once with a LibraryVersionRegistry whose versions are appended
 * after the given ones.
 */
package lib.version;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class VersionInfoTest {

    /**
     * Arguments alternate name and version. The LinkedHashSet keeps insertion order, which the
     * ordering assertions rely on. An odd count throws ArrayIndexOutOfBoundsException.
     */
    static Set<LibraryVersion> versions(String... nameVersion) {
        Set<LibraryVersion> set = new LinkedHashSet<>();
        for (int i = 0; i < nameVersion.length; i += 2) set.add(LibraryVersion.create(nameVersion[i], nameVersion[i + 1]));
        return set;
    }

    @Test
    public void runtimeGivesTheVersionsOfEveryRegisteredLibrary() {
        // Runnable::run runs any work the runtime hands to its executor on the calling thread.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(LibraryVersionComponent.createComponent("glide", "4.16.0"))
                .addComponent(LibraryVersionComponent.createComponent("material", "1.4.0"))
                .addComponent(LibraryVersionComponent.createComponent("kotlin", KotlinVersionProvider.getKotlinVersion()))
                .addComponent(VersionInfoImpl.getComponent())
                .build();
        String text = runtime.get(VersionInfo.class).getVersionString();
        // The two sides are compared as sets, since this test does not fix the order the runtime
        // yields.
        assertEquals(new HashSet<>(Arrays.asList("glide/4.16.0", "material/1.4.0", "kotlin/2.1.0")),
                new HashSet<>(Arrays.asList(text.split(" "))));
    }

    @Test
    public void versionStringJoinsInOrderWithSingleSpacesAndNoneAtTheEnd() {
        assertEquals("a/1.0 b/2", VersionInfoImpl.toVersionString(versions("a", "1.0", "b", "2")));
        assertEquals("a/1.0", VersionInfoImpl.toVersionString(versions("a", "1.0")));
        assertEquals("", VersionInfoImpl.toVersionString(versions()));
    }

    @Test
    public void registryVersionsFollowAfterOneSpaceOnlyWhenThereAreSome() {
        LibraryVersionRegistry registry = new LibraryVersionRegistry();
        VersionInfoImpl info = new VersionInfoImpl(versions("a", "1"), registry);
        assertEquals("a/1", info.getVersionString());
        // The registry is read on every call, so a version added after construction shows up in
        // the next string.
        registry.versions.add(LibraryVersion.create("r", "9"));
        assertEquals("a/1 r/9", info.getVersionString());
    }
}
