/*
 * Runs a Google sign-in or sign-out on behalf of a caller and reports the outcome as an activity
 * result. onCreate builds a Google sign-in client that asks for the email and an ID token, then
 * branches on the intent extra. Sign-in passes through startActivityForResult, onActivityResult
 * and handleSignInResult, which exchanges the Google ID token for a Firebase credential, and ends
 * in handleSignInComplete, which sets RESULT_OK with a status extra and may route on to
 * MainActivity. Sign-out clears the Google session first and Firebase in its completion listener.
 * Both flows rely on the two client fields set in onCreate.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

public final class NewLoginActivity extends AppCompatActivity {
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Request code that tags the Google sign-in launch; onActivityResult ignores results that
     * carry any other code.
     */
    private final int signInRequestCode = 1000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        this.firebaseAuth = FirebaseAuth.getInstance();
        // requestIdToken with the web client id is what makes the returned account carry the ID
        // token that handleSignInResult hands to Firebase.
        final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(getString(R.string.default_web_client_id)).build();
        this.googleSignInClient = GoogleSignIn.getClient(this, gso);
        // The caller picks the flow with "signIn" or "signOut". Any other value, or none, closes
        // the activity at once without setting a result. A recreated activity awaits the sign-in
        // already started; sign-out starts again, as its listener ended with the old activity.
        final String dataAction = this.getIntent().getStringExtra("dataAction");
        if ("signIn".equals(dataAction)) {
            if (savedInstanceState == null) this.startSignIn();
        } else if ("signOut".equals(dataAction)) {
            this.startSignOut();
        } else {
            this.finish();
        }
    }

    private void startSignIn() {
        this.startActivityForResult(this.googleSignInClient.getSignInIntent(), this.signInRequestCode);
    }

    private void startSignOut() {
        // The activity-scoped listener runs handleSignOutComplete on the main thread once Google's
        // sign-out task finishes.
        this.googleSignInClient.signOut().addOnCompleteListener(this, task -> handleSignOutComplete(this, task));
    }

    /**
     * Runs on completion without checking whether the Google sign-out task succeeded, then also
     * signs out of Firebase and returns RESULT_OK.
     */
    private static final void handleSignOutComplete(final NewLoginActivity activity, final Task task) {
        activity.firebaseAuth.signOut();
        Toast.makeText(activity, "Signed out successfully", Toast.LENGTH_SHORT).show();
        // The status extra "signOutSuccess" lets the caller tell this result apart from a sign-in
        // result, which uses the same RESULT_OK.
        final Intent result = new Intent();
        result.putExtra("status", "signOutSuccess");
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here; a cancelled or failed picker is detected later from the
        // task's status code instead.
        if (requestCode == this.signInRequestCode) {
            // The task is already complete because it is built from the returned intent, so
            // handleSignInResult can read it synchronously.
            final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            this.handleSignInResult(task);
        }
    }

    private void handleSignInResult(final Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class rethrows a failed task's ApiException directly, so
            // the catch below sees the Google status code.
            final GoogleSignInAccount result = completedTask.getResult(ApiException.class);
            final String idToken = (result != null) ? result.getIdToken() : null;
            // Firebase needs the Google ID token; without one the flow ends with RESULT_CANCELED.
            if (idToken != null) {
                // Only the ID token is used for the Google credential; the access-token argument
                // is null.
                final AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                // Firebase sign-in is asynchronous, so the activity result is set only later, in
                // handleSignInComplete.
                this.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(task -> handleSignInComplete(this, task));
            } else {
                Toast.makeText(this, "ID token is null", Toast.LENGTH_SHORT).show();
                this.setResult(RESULT_CANCELED);
                this.finish();
            }
        } catch (final ApiException e) {
            // 12501: the user cancelled the sign-in flow
            Toast.makeText(this, (e.getStatusCode() == 12501) ? "Sign-in cancelled" : "Sign in failed", Toast.LENGTH_SHORT).show();
            // No setResult is called on this path, so the caller gets the default RESULT_CANCELED
            // with no data.
            this.finish();
        }
    }

    /**
     * Reports a finished Firebase sign-in: on success it shows the display name, sets RESULT_OK
     * with status "signInSuccess" and routes by the caller's fromWhichPage extra; on failure it
     * sets RESULT_CANCELED.
     */
    private static final void handleSignInComplete(final NewLoginActivity activity, final Task task) {
        if (task.isSuccessful()) {
            final FirebaseUser user = activity.firebaseAuth.getCurrentUser();
            // A null current user still shows a toast, reading "Signed in as: null" through string
            // concatenation.
            Toast.makeText(activity, "Signed in as: " + ((user != null) ? user.getDisplayName() : null), Toast.LENGTH_SHORT).show();
            final Intent result = new Intent();
            result.putExtra("status", "signInSuccess");
            activity.setResult(RESULT_OK, result);
            final String fromWhichPage = activity.getIntent().getStringExtra("fromWhichPage");
            if ("fromSettings".equals(fromWhichPage)) {
                activity.finish();
            } else if ("foodLogger".equals(fromWhichPage)) {
                final Intent mainActivityIntent = new Intent(activity, MainActivity.class);
                // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task and
                // clears the activities beneath it, including the caller.
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainActivityIntent.putExtra("showCalorieTracker", true);
                activity.startActivity(mainActivityIntent);
                activity.finish();
            } else {
                activity.finish();
            }
        } else {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }
}
