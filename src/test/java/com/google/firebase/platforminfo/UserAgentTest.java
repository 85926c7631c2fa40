/*
 * Checks DefaultUserAgentPublisher through UserAgentExample.publisher. It checks that the
 * component provides UserAgentPublisher and depends on a set of LibraryVersion, and that entries
 * and global versions are joined with single spaces.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;

public class UserAgentTest {

    private static UserAgentPublisher publisher(LibraryVersion... libraries) {
        return UserAgentExample.publisher(new LinkedHashSet<>(Arrays.asList(libraries)));
    }

    @Test
    public void joinsEntriesWithSingleSpacesThenGlobalOnes() {
        Component<UserAgentPublisher> component = DefaultUserAgentPublisher.component();
        assertEquals(Collections.singleton(UserAgentPublisher.class), component.getProvidedInterfaces());
        Dependency dependency = component.getDependencies().iterator().next();
        assertEquals(LibraryVersion.class, dependency.getInterface());
        assertTrue(dependency.isSet());

        // This must run before any global registration. The registrar is a process-wide singleton,
        // so once "z" is registered an empty publisher would give "z/3" instead of "".
        assertEquals("", publisher().getUserAgent());
        UserAgentPublisher two = publisher(LibraryVersion.create("x", "1"), LibraryVersion.create("y", "2"));
        assertEquals("x/1 y/2", two.getUserAgent());

        // Global versions registered after construction show up on the next call, after one space.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("z", "3");
        // "z/3" stays registered for the rest of the run.
        assertEquals("x/1 y/2 z/3", two.getUserAgent());
        assertTrue(!two.getUserAgent().endsWith(" "));
    }
}
