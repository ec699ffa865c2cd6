package web;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

/**
 * The WebViewClient of the app's local home pages. A link in one of the app's deep-link forms
 * (links.example, appscheme://app, redirect.example) goes through MainActivity's deep-link routing:
 * handleDeeplink when the host is MainActivity, else MainActivity started with the link. The daily
 * pick link (/category/random/) opens the stored randomCategory; /goback is Back in the host. Other
 * pages stay in the WebView.
 */
public class HomeWebViewClient extends WebViewClient {
    protected final Activity activity;
    final SharedPreferences prefs;

    public HomeWebViewClient(Activity activity, Activity host, SharedPreferences prefs) {
        this.activity = host;
        this.prefs = prefs;
    }

    /** Another app's page (OtherAppsActivity): its links route the same way. */
    public HomeWebViewClient(Activity activity, Activity host, SharedPreferences prefs, String appName) {
        this(activity, host, prefs);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return route(request.getUrl().toString());
    }

    /** Routes an in-app link and returns true; returns false for a page the WebView loads. */
    public boolean route(String url) {
        if (!url.contains("links.example") && !url.contains("appscheme://app") && !url.contains("redirect.example")) {
            return false;
        }
        String random = prefs.getString("randomCategory", "");
        if (!random.isEmpty()) {
            url = url.replace("/category/random/", "/category/" + Uri.encode(random) + "/");
        }
        if (url.contains("/goback") && !(activity instanceof MainActivity)) {
            activity.onBackPressed();
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).handleDeeplink(url, "", activity);
        } else {
            activity.startActivity(new Intent(activity, MainActivity.class).putExtra("link", url));
        }
        return true;
    }
}
