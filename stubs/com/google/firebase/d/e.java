package com.google.firebase.d;

/** Replacement for Firebase's library-version entry (shrunk name e): a() is the name, b() the version. */
public class e {
    private final String name;
    private final String version;

    public e(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String a() {
        return name;
    }

    public String b() {
        return version;
    }
}
