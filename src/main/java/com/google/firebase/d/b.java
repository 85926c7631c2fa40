package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds the user-agent string from the library set given to the constructor plus the current
 * global library versions. Each entry is rendered as "name/version" and entries are separated by
 * single spaces.
 */
public class b implements g {
    private final String a;
    private final d b_101;

    b(Set<e> libraries, d globalLibraryVersions) {
        this.a = a(libraries);
        this.b_101 = globalLibraryVersions;
    }

    /**
     * Joins entries as "a()/b()" with a space between them and no trailing space. For example,
     * {x/1, y/2} gives "x/1 y/2", and an empty set gives "".
     */
    private static String a(Set<e> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<e> it = set.iterator();
        while (it.hasNext()) {
            e next = it.next();
            sb.append(next.a());
            sb.append('/');
            sb.append(next.b());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Registers this class as the component that provides g. It depends on every e in the
     * container, and it takes the global version registry from d.b().
     */
    public static com.google.firebase.components.b<g> b() {
        return com.google.firebase.components.b.a(g.class).a(n.c(e.class))
                .a(container -> new b(container.b(e.class), d.b())).c();
    }

    @Override
    public String a() {
        // The stored string is returned alone when no global versions exist, so there is never a
        // stray trailing space. Global versions are read on every call, so entries registered
        // after construction still show up.
        if (this.b_101.a().isEmpty()) {
            return this.a;
        }
        return this.a + " " + a(this.b_101.a());
    }
}
