package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the user-agent component with DefaultUserAgentPublisher.component(), makes its publisher
 * through the component's factory from a container holding the libraries given as name/version
 * arguments (x/1 y/2 when none are given), and prints the user-agent string.
 */
public class UserAgentExample {
    public static void main(String[] args) {
        String[] entries = args.length > 0 ? args : new String[] {"x/1", "y/2"};
        Set<LibraryVersion> libraries = new LinkedHashSet<>();
        for (String entry : entries) {
            String[] parts = entry.split("/", 2);
            libraries.add(LibraryVersion.create(parts[0], parts[1]));
        }
        System.out.println(publisher(libraries).getUserAgent());
    }

    /** Makes the publisher through the component's factory, from a container holding the given libraries. */
    static UserAgentPublisher publisher(Set<LibraryVersion> libraries) {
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
                return type == LibraryVersion.class ? (Set<T>) libraries : Collections.emptySet();
            }

            @Override
            public <T> Provider<Set<T>> setOfProvider(Class<T> type) {
                return () -> setOf(type);
            }
        });
    }
}
