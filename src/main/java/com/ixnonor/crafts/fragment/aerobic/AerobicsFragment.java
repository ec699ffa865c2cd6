/*
 * Shows a bundled HTML home page in a WebView once a network is found, and saves a randomly chosen
 * workout category taken from a remote list. onViewCreated colors the status bar and calls
 * loadWhenConnected, which either runs initWebView or shows a non-cancelable dialog. In that
 * dialog, retry repeats the check and cancel finishes the activity given as context. initWebView
 * assembles the page address from the url field and apiClient queries, sets up caching and
 * scripting, loads the page, then starts fetchRandomCategory. apiClient must be assigned in
 * initWebView before fetchRandomCategory uses it.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import web.HomeWebViewClient;
import helper.ApiClient;

public class AerobicsFragment extends Fragment {

    WebView webView;
    /**
     * Base address of the page; initWebView appends to this field in place, so a second call adds
     * its parameters after those of the first.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    HomeWebViewClient webViewClient;
    SharedPreferences preferences = null;
    /**
     * Taken from the host MainActivity when it has one, otherwise built locally; it supplies the
     * URL queries and the HTTP client used in fetchRandomCategory.
     */
    ApiClient apiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is handed to onViewCreated, which passes it on so initWebView can find
        // the WebView inside it.
        View root = inflater.inflate(R.layout.fragment_aerobic, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the page address, sets up and loads the WebView, requests the category list, then
     * logs an analytics event. A failure anywhere in the first try block skips the rest of that
     * block, including the category request, while the analytics block still runs.
     */
    private void initWebView(View rootView) {

        try {

            webView = (WebView) rootView.findViewById(R.id.newHome_webView);

            try {
                // If the host is not a MainActivity the cast throws, and if apiClient is null
                // nothing was set up there. In both cases a standalone ApiClient is built so the
                // URL can still be assembled.
                apiClient = ((MainActivity) getActivity()).apiClient;
                if (apiClient == null)
                    apiClient = new ApiClient(getActivity(), null, null);
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }

            // appQuery output is appended, followed by a fixed app name parameter; the category
            // request below reuses apiClient for its own query.
            url = url + apiClient.appQuery(getActivity());
            url = url + "&appname=aerobics.workout.weightloss";

            try {
                // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so other mode
                // flags do not affect the test; in night mode the address gains &dark.
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) {
                    url += "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Preferences come from the file named after the package; if the fragment is detached,
            // getContext() returns null and the outer catch skips loading.
            preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), preferences);

            WebSettings webSettings = webView.getSettings();
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // loadFreshContent is a one-shot flag. The load that sees it bypasses the cache,
                // then clears it so later loads prefer cached content.
                if (MainActivity.loadFreshContent) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // Default mode
                    MainActivity.loadFreshContent = false;
                } else {
                    // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired and goes
                    // to the network only when none exists.
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.d("newhomeopena", "url: " + url);

            webSettings.setAllowContentAccess(true);

            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);

            // Category list address: fixed endpoint, then the static versionCode, then
            // courseQuery. It is requested only when every earlier step in this block succeeded.
            fetchRandomCategory("https://videos.example/videos_api/cdn/aerobics.workout.weightloss?versionCode=" + ApiClient.versionCode + apiClient.courseQuery(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            bundle.putString("language", sharedPreferences.getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends an asynchronous GET and, on success, saves one category name from the returned JSON
     * array; on any failure the previously saved name stays.
     */
    void fetchRandomCategory(String url) {
        try {
            apiClient.httpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The response can arrive after the fragment is detached; getActivity() is
                        // then null and the outer catch drops the result without saving.
                        SharedPreferences mSharedPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String result = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(result);
                        try {
                            int totalCategories = jsonArray.length();
                            Random random = new Random();
                            // nextInt gives 0 to n-1, so 5 entries yield an index from 0 to 4. An
                            // empty array makes nextInt throw, and the fallback's getJSONObject(0)
                            // then throws too, so nothing is saved.
                            int randomIndex = random.nextInt(totalCategories);
                            JSONObject category = jsonArray.getJSONObject(randomIndex);
                            String selectedCategory = category.getString("category");
                            mSharedPrefs.edit().putString("randomAerobicCategory", selectedCategory).apply();
                        } catch (Exception e) {
                            // if any crash occurs while random category generation choose 1st category
                            JSONObject category = jsonArray.getJSONObject(0);
                            String selectedCategory = category.getString("category");
                            mSharedPrefs.edit().putString("randomAerobicCategory", selectedCategory).apply();
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored, leaving randomAerobicCategory as it was.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window;
        window = getActivity().getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect; both
        // run before the connectivity check, so the color is applied even when the dialog appears.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);

        loadWhenConnected(getContext(), view);

    }

    /**
     * Starts as true, so if the lookup throws the network is reported as available; a null active
     * network gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean connected = true;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * Returns null if building fails; both callers call show() on the result inside a try, so the
     * NullPointerException is caught and nothing appears.
     */
    private AlertDialog buildConnectionDialog(final Context context, View rootView) {
        AlertDialog dialog = null;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so back presses and outside taps cannot close it without choosing
            // retry or cancel.
            builder.setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // Retry rechecks the network; while still offline it
                                        // builds and shows a fresh dialog, so the user loops until
                                        // connected or cancels.
                                        if (isNetworkAvailable(context))
                                            initWebView(rootView);
                                        else
                                            buildConnectionDialog(context, rootView).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Finishes the activity that supplied the context; if that
                                    // context is not an Activity the cast fails, the exception is
                                    // printed and nothing else happens.
                                    try {
                                        ((Activity) context).finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

            dialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;

    }

    /**
     * Entry point from onViewCreated: loads at once when connected, otherwise waits on the
     * dialog's retry.
     */
    public void loadWhenConnected(Context context, View rootView) {
        try {
            if (isNetworkAvailable(context))
                initWebView(rootView);
            else
                buildConnectionDialog(context, rootView).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
