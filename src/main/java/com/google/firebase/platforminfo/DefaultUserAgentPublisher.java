package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds the user-agent string from the library set given to the constructor plus the current
 * global library versions. Each entry is rendered as "name/version" and entries are separated by
 * single spaces.
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final String librariesUserAgent;
    private final GlobalLibraryVersionRegistrar globalLibraryVersions;

    DefaultUserAgentPublisher(Set<LibraryVersion> libraries, GlobalLibraryVersionRegistrar globalLibraryVersions) {
        this.librariesUserAgent = toUserAgent(libraries);
        this.globalLibraryVersions = globalLibraryVersions;
    }

    /**
     * Joins entries as "getLibraryName()/getVersion()" with a space between them and no trailing
     * space. For example, {x/1, y/2} gives "x/1 y/2", and an empty set gives "".
     */
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Registers this class as the component that provides UserAgentPublisher. It depends on every
     * LibraryVersion in the container, and it takes the global version registry from
     * GlobalLibraryVersionRegistrar.getInstance().
     */
    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class))
                .factory(container -> new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class),
                        GlobalLibraryVersionRegistrar.getInstance())).build();
    }

    @Override
    public String getUserAgent() {
        // The stored string is returned alone when no global versions exist, so there is never a
        // stray trailing space. Global versions are read on every call, so entries registered
        // after construction still show up.
        if (this.globalLibraryVersions.getRegisteredVersions().isEmpty()) {
            return this.librariesUserAgent;
        }
        return this.librariesUserAgent + " " + toUserAgent(this.globalLibraryVersions.getRegisteredVersions());
    }
}
