package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the user-agent component with DefaultUserAgentPublisher.component(), gets its publisher
 * from Firebase's component runtime, which also holds the libraries given as name/version arguments
 * (x/1 y/2 when none are given), and prints the user-agent string.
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

    /** Gets the publisher from a component runtime holding its component and the given libraries. */
    static UserAgentPublisher publisher(Set<LibraryVersion> libraries) {
        List<Component<?>> components = new ArrayList<>();
        components.add(DefaultUserAgentPublisher.component());
        for (LibraryVersion library : libraries) {
            components.add(Component.intoSet(library, LibraryVersion.class));
        }
        return new ComponentRuntime(Runnable::run, Collections.emptyList(), components.toArray(new Component<?>[0]))
                .get(UserAgentPublisher.class);
    }
}
