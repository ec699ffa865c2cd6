// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth).
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String displayName;
    private final String email;

    FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
