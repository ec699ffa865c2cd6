/*
 * Shows the assistant page to a signed-in Firebase user, or a sign-in prompt to anyone else. The
 * check runs once, when the view is created. Signed out, the sign-in block is shown and the
 * WebView is never set up. Signed in, the WebView loads the assistant page with the app's query
 * string appended, and HomeWebViewClient handles its navigation.
 */
package ai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;

import comics.toon.superheros.daily.R;

import helper.ApiClient;
import web.HomeWebViewClient;

/**
 * The assistant page. Without a signed-in user it asks for sign-in: NewLoginActivity with
 * fromWhichPage=foodLogger, after which MainActivity reopens this page (showCalorieTracker).
 */
public class AIFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        // Signed out: only the sign-in block is made visible, and the early return below keeps the
        // WebView hidden and unloaded.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            view.findViewById(R.id.aiSignIn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.aiSignInButton).setOnClickListener(v -> {
                // The extras tell the login screen to sign in and name the page the user came
                // from.
                startActivity(new Intent(activity, NewLoginActivity.class)
                        .putExtra("dataAction", "signIn").putExtra("fromWhichPage", "foodLogger"));
                // Closes the host activity, so the user is not left on the signed-out page after
                // signing in.
                activity.finish();
            });
            return;
        }
        WebView webView = view.findViewById(R.id.aiWebView);
        webView.setVisibility(View.VISIBLE);
        // The assistant page needs JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        // The client gets the activity twice, once as context and once as activity, plus the app's
        // private preferences file named after the package.
        webView.setWebViewClient(new HomeWebViewClient(activity, activity, activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE)));
        // The full URL is the page's base address from resources followed by the query string that
        // ApiClient builds for this activity.
        webView.loadUrl(getString(R.string.page_assistant) + new ApiClient(activity, null, null).appQuery(activity));
    }
}
