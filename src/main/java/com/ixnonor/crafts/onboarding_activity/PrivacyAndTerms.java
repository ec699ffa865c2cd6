/*
 * A full-screen WebView screen that shows the hosted privacy policy or terms page. Both URLs are
 * built from ApiClient.appQuery plus the app title; if that throws, a simpler URL with only the
 * title is used. The "privacy" and "termsofuse" extras choose which URL to load. loadUrlWithCheck
 * loads only when a network connection is active; otherwise it shows a dialog that cannot be
 * cancelled. Its Retry button checks the connection again and either loads the page or shows a new
 * dialog, and its Cancel button closes the activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import helper.ApiClient;
import comics.toon.superheros.daily.R;

public class PrivacyAndTerms extends AppCompatActivity
{

    /**
     * Builds the no connection dialog.
     *
     * @param context the context
     * @return the alert dialog
     */
    private AlertDialog buildNoConnectionDialog(final Context context,
                                                final String url, final WebView webView) {
        // Returns null when building the dialog throws; each caller calls show() inside its own
        // try, so that case is only logged.
        AlertDialog dialog;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (isOnline(context))
                                        {
                                            webView.loadUrl(url);
                                        }
                                        else
                                        {
                                            // While still offline, each Retry shows a new dialog;
                                            // the clicked dialog is dismissed by the AlertDialog
                                            // button handling.
                                            buildNoConnectionDialog(context,url,webView).show();
                                        }
                                    } catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The cast needs an Activity context; the only caller in this
                                    // class passes PrivacyAndTerms.this.
                                    try{
                                        ((Activity)context).finish();
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            }).create();
        } catch(Exception ex){
            dialog = null;
            ex.printStackTrace();
        }
        return dialog;
    }

    /**
     * Checks if is online.
     *
     * @param context the context
     * @return true, if is online
     */
    public boolean isOnline(Context context) {
        try {
            // Only an active network that reports itself connected counts as online; no active
            // network gives false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch(Exception ex){
            ex.printStackTrace();
        }
        // If the check throws, the result is online, so the page load is tried instead of blocked.
        return true;
    }

    /**
     * Load url with check.
     *
     * @param webView object of WebView
     * @param url url is string
     * @param context object of Context
     */
    public void loadUrlWithCheck(WebView webView, String url, Context context){

        try{
            // Logs the full URL under the tag "theur" before the connection check.
            Log.d("theur",url);
            if (isOnline((context))) {
                webView.loadUrl(url);
            } else {
                buildNoConnectionDialog(context, url, webView).show();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, which is why
        // these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_privacy_and_terms);

        WebView privacyandtermsWebview= (WebView) findViewById(R.id.privacyandtermsWebview);
        Intent data = getIntent();
        // JavaScript is turned on before any URL loads, so the hosted pages can run scripts.
        privacyandtermsWebview.getSettings().setJavaScriptEnabled(true);

        // Both URLs are always reassigned, either in the try or in the catch fallback, before they
        // are used.
        String termsUrl="";
        String privacyUrl="";
        try {
            ApiClient apiClient = new ApiClient(PrivacyAndTerms.this, null, null);
            // The text from appQuery() sits between ".php" and "&apptitle=", so it has to begin the query
            // string itself. The fallback below starts it with "?apptitle=" instead.
            termsUrl = "https://wellness.example/wellness/terms.php"+apiClient.appQuery(PrivacyAndTerms.this)+"&apptitle="+getResources().getString(R.string.app_name2);
            privacyUrl = "https://wellness.example/wellness/privacy.php"+apiClient.appQuery(PrivacyAndTerms.this)+"&apptitle="+getResources().getString(R.string.app_name2);
        } catch(Exception ex){
            termsUrl = "https://wellness.example/wellness/terms.php?apptitle="+getResources().getString(R.string.app_name2);
            privacyUrl = "https://wellness.example/wellness/privacy.php?apptitle="+getResources().getString(R.string.app_name2);
            ex.printStackTrace();
        }

        // If both extras are present, the privacy page loads first and the terms load replaces it,
        // so the terms page is shown; with neither extra, nothing loads.
        if(data.getStringExtra("privacy")!= null){

            loadUrlWithCheck(privacyandtermsWebview,privacyUrl,PrivacyAndTerms.this);
        }
        if(data.getStringExtra("termsofuse")!= null){
            loadUrlWithCheck(privacyandtermsWebview,termsUrl,PrivacyAndTerms.this);
        }

    }
}
