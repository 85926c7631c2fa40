package com.google.firebase.components;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Replacement for Firebase's component descriptor (shrunk name b): the type it provides, the
 * dependencies it needs and the factory that makes it from a container.
 */
public class b<T> {
    /** Gives every registered instance of a type. */
    public interface Container {
        <U> Set<U> b(Class<U> type);
    }

    public interface Factory<T> {
        T create(Container container);
    }

    private final Class<T> type;
    private final Set<n> dependencies;
    private final Factory<T> factory;

    private b(Class<T> type, Set<n> dependencies, Factory<T> factory) {
        this.type = type;
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
    }

    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>(type);
    }

    public Class<T> type() {
        return type;
    }

    public Set<n> dependencies() {
        return dependencies;
    }

    public Factory<T> factory() {
        return factory;
    }

    public static class Builder<T> {
        private final Class<T> type;
        private final Set<n> dependencies = new LinkedHashSet<>();
        private Factory<T> factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> a(n dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> a(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public b<T> c() {
            return new b<>(type, new LinkedHashSet<>(dependencies), factory);
        }
    }
}
