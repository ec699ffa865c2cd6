// Stand-in for Firebase Authentication's GoogleAuthProvider (com.google.firebase:firebase-auth).
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
