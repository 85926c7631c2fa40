package com.google.firebase.d;

/** Replacement for Firebase's user-agent publisher type (shrunk name g): gives the user-agent string. */
public interface g {
    String a();
}
