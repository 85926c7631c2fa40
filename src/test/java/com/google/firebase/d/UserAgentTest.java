package com.google.firebase.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.n;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class UserAgentTest {

    private static g publisher(e... libraries) {
        Set<e> set = new LinkedHashSet<>(Arrays.asList(libraries));
        return b.b().factory().create(new com.google.firebase.components.b.Container() {
            @Override
            @SuppressWarnings("unchecked")
            public <U> Set<U> b(Class<U> type) {
                return type == e.class ? (Set<U>) set : Collections.emptySet();
            }
        });
    }

    @Test
    public void joinsEntriesWithSingleSpacesThenGlobalOnes() {
        com.google.firebase.components.b<g> component = b.b();
        assertEquals(g.class, component.type());
        n dependency = component.dependencies().iterator().next();
        assertEquals(e.class, dependency.type());

        assertEquals("", publisher().a());
        g two = publisher(new e("x", "1"), new e("y", "2"));
        assertEquals("x/1 y/2", two.a());

        // Global versions registered after construction show up on the next call, after one space.
        d.b().a("z", "3");
        assertEquals("x/1 y/2 z/3", two.a());
        assertTrue(!two.a().endsWith(" "));
    }
}
