package com.google.firebase.components;

/** Replacement for Firebase's component dependency (shrunk name n): c(type) depends on every instance of type. */
public class n {
    private final Class<?> type;

    private n(Class<?> type) {
        this.type = type;
    }

    public static n c(Class<?> type) {
        return new n(type);
    }

    public Class<?> type() {
        return type;
    }
}
