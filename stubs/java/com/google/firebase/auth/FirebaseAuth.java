// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): a Google credential signs in
// the account that Google Sign-In (stand-in) last returned with the same ID token; signOut clears it.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null || !credential.idToken.equals(account.getIdToken())) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is invalid."));
        }
        FirebaseUser user = new FirebaseUser(account.getDisplayName(), account.getEmail());
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
