/*
 * Shows a bundled HTML page from the app's assets in a WebView, with query parameters appended to
 * its URL. onCreate opens the preferences, builds an ApiClient and finds the WebView, then
 * checkConnectionAndLoad either loads the page or shows a non-cancelable dialog. That dialog's
 * retry repeats the check, and its cancel finishes this activity. loadPage adds apiClient.appQuery
 * output, the "appName" intent extra and, in night mode, a "&dark" flag. It then enables DOM
 * storage and JavaScript and hands navigation to a HomeWebViewClient built with the preferences
 * and the app name.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import helper.ApiClient;

import comics.toon.superheros.daily.R;

import web.HomeWebViewClient;

public class OtherAppsActivity extends androidx.appcompat.app.AppCompatActivity {

    WebView webView;
    ApiClient apiClient;
    /**
     * loadPage appends to this field in place, so after a load it holds the full URL rather than
     * the bare asset path.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    /**
     * Passed to HomeWebViewClient, so it must be set before loadPage runs.
     */
    SharedPreferences prefs = null;

    // Retry loads the page once a connection is back, otherwise shows the dialog again.
    private AlertDialog createConnectionDialog(Context context) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    loadPage();
                                } else {
                                    // Each failed retry builds and shows a new dialog, because the
                                    // pressed one has already closed.
                                    createConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    // Counts as connected when the check itself fails.
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressLint("MissingPermission")
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The page is an asset, but loading it is still gated on a connection, and cached resources
     * are used once it loads.
     */
    public void checkConnectionAndLoad(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                loadPage();
            } else {
                createConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPage() {
        try
        {
            // A missing extra gives null, and the string concatenation below then adds
            // "&appname=null".
            String appName = getIntent().getStringExtra("appName");
            HomeWebViewClient appWebViewClient = new HomeWebViewClient(this, this, prefs,appName);
            homeUrl = homeUrl + apiClient.appQuery(this);
            // With the extra "Paint", the URL ends in "&appname=Paint", followed by "&dark" in
            // night mode.
            homeUrl = homeUrl + "&appname=" + appName;
            try
            {
                // Masking leaves only the night-mode bits of uiMode, so the comparison ignores the
                // other configuration flags.
                int mode = getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                if (mode == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl = homeUrl + "&dark";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.d("fafewa",homeUrl);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Cached resources are used even when stale, and the network is used only for
            // resources not in the cache.
            webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(appWebViewClient);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        // prefs must be set before loadPage, because HomeWebViewClient receives it.
        prefs =  getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            // If this throws, apiClient stays null and loadPage stops at apiClient.appQuery, so the
            // WebView stays blank.
            apiClient = new ApiClient(this,null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The WebView must be found before checkConnectionAndLoad, because loadPage uses it.
        webView = findViewById(R.id.newHome_webView);
        checkConnectionAndLoad(this);

    }
}
