package com.google.firebase.d;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Replacement for Firebase's global library-version registry (shrunk name d): b() is the one registry. */
public class d {
    private static final d INSTANCE = new d();
    private final Set<e> versions = new LinkedHashSet<>();

    public static d b() {
        return INSTANCE;
    }

    /** Registers a library version; later a() calls include it. */
    public synchronized void a(String name, String version) {
        versions.add(new e(name, version));
    }

    public synchronized Set<e> a() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
    }
}
