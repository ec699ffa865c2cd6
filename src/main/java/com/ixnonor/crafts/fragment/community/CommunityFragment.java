/*
 * Shows a web page in a WebView built in code, but only while a Firebase user is signed in.
 * onViewCreated checks the current user: if there is one the page loads at once, otherwise a
 * LoginDialog is shown and the WebView stays empty. signIn() starts NewLoginActivity through the
 * result launcher, and a RESULT_OK result calls showPage. showPage dismisses any dialog, then
 * configures and loads the WebView, so it needs onCreateView to have run first.
 */
package com.ixnonor.crafts.fragment.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.ui.login.LoginDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;

import comics.toon.superheros.daily.R;

import helper.ApiClient;
import web.HomeWebViewClient;

/**
 * The community page. While no user is signed in, LoginDialog asks for it; signIn() goes through
 * NewLoginActivity, and a successful sign-in shows the page.
 */
public class CommunityFragment extends Fragment {
    WebView webView;
    LoginDialog loginDialog;
    /**
     * Registered in a field initializer because result launchers must be registered before the
     * fragment is created; any result code other than RESULT_OK does nothing.
     */
    final ActivityResultLauncher<Intent> login = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), r -> {
                if (r.getResultCode() == Activity.RESULT_OK) showPage();
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            showPage();
        } else {
            loginDialog = new LoginDialog(requireContext(), requireActivity(), getResources().getDisplayMetrics().widthPixels, this);
            loginDialog.show();
        }
    }

    public void signIn() {
        login.launch(new Intent(requireContext(), NewLoginActivity.class).putExtra("dataAction", "signIn").putExtra("fromWhichPage", "community"));
    }

    void showPage() {
        // loginDialog is null when a user was already signed in at view creation, so this check
        // lets both paths share showPage.
        if (loginDialog != null) loginDialog.dismiss();
        // JavaScript is enabled before the client is set and the page loads; the client gets the
        // activity twice plus the app's private prefs file, which is named after the package.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HomeWebViewClient(requireActivity(), requireActivity(),
                requireActivity().getSharedPreferences(requireActivity().getPackageName(), Activity.MODE_PRIVATE)));
        // The appQuery result is appended straight after the page_community string, with no
        // separator added here.
        webView.loadUrl(getString(R.string.page_community) + new ApiClient(requireActivity(), null, null).appQuery(requireActivity()));
    }
}
