package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.inject.Provider;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class UserAgentTest {

    private static UserAgentPublisher publisher(LibraryVersion... libraries) {
        Set<LibraryVersion> set = new LinkedHashSet<>(Arrays.asList(libraries));
        return DefaultUserAgentPublisher.component().getFactory().create(new ComponentContainer() {
            @Override
            public <T> T get(Class<T> type) {
                return null;
            }

            @Override
            public <T> Provider<T> getProvider(Class<T> type) {
                return null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> Set<T> setOf(Class<T> type) {
                return type == LibraryVersion.class ? (Set<T>) set : Collections.emptySet();
            }

            @Override
            public <T> Provider<Set<T>> setOfProvider(Class<T> type) {
                return () -> setOf(type);
            }
        });
    }

    @Test
    public void joinsEntriesWithSingleSpacesThenGlobalOnes() {
        Component<UserAgentPublisher> component = DefaultUserAgentPublisher.component();
        assertEquals(Collections.singleton(UserAgentPublisher.class), component.getProvidedInterfaces());
        Dependency dependency = component.getDependencies().iterator().next();
        assertEquals(LibraryVersion.class, dependency.getInterface());
        assertTrue(dependency.isSet());

        assertEquals("", publisher().getUserAgent());
        UserAgentPublisher two = publisher(LibraryVersion.create("x", "1"), LibraryVersion.create("y", "2"));
        assertEquals("x/1 y/2", two.getUserAgent());

        // Global versions registered after construction show up on the next call, after one space.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("z", "3");
        assertEquals("x/1 y/2 z/3", two.getUserAgent());
        assertTrue(!two.getUserAgent().endsWith(" "));
    }
}
