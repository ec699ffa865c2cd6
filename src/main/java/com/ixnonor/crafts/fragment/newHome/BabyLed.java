/*
 * Shows a home screen built on a WebView that loads a bundled HTML page, together with an
 * assistant image and a voice-search button. onViewCreated tints the status bar, reads the app's
 * SharedPreferences, wires the two buttons and then calls loadWebViewOrShowDialog, which either
 * sets up the WebView or shows a retry dialog when there is no connection. setupWebView builds the
 * page URL from the ApiClient query and the night mode, sets the cache mode from MainActivity's
 * shared flag, and fetches a category list whose random entry is stored under randomCategory. The
 * prefs field is shared by the scroll listener and the assistant logic, so it is assigned before
 * any of them run. Almost every step catches and prints its own exceptions, so a failure skips the
 * rest of that block while the screen carries on.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

import java.util.Random;

import org.json.JSONArray;

import web.HomeWebViewClient;

public class BabyLed extends Fragment {
    /**
     * Base URL of the bundled page; setupWebView appends the ApiClient query and optionally
     * "&dark" to a local copy, leaving this field unchanged.
     */
    String homeUrl = "file:///android_asset/babyled/index.html";
    WebView webView;
    HomeWebViewClient webViewClient;
    ApiClient apiClient;
    ImageView assistantImageView;
    /**
     * Shown or hidden by package name in onViewCreated; a tap opens SecondMainActivity with the
     * searchFragment extra set to true.
     */
    public FloatingActionButton voiceButton;

    /**
     * Assigned in onViewCreated from the SharedPreferences file named after the package, and read
     * later by the scroll listener for showAssistant.
     */
    SharedPreferences prefs = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_new_home, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The status-bar flag and colour apply to the whole host window, not only to this
        // fragment.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);
        prefs = getContext().getSharedPreferences(
                getContext().getPackageName(), Context.MODE_PRIVATE);
        assistantImageView = v.findViewById(R.id.assistantImageView);


        try {
            // showAssistant defaults to false, so the image stays hidden until that preference is
            // true.
            if (prefs.getBoolean("showAssistant", false)) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Clicks go through onAssistantClicked, which checks connectivity before opening
        // onboarding.
        assistantImageView.setOnClickListener(view -> {
            try {

                onAssistantClicked(getActivity());

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });


        try {
            voiceButton = (FloatingActionButton) v.findViewById(R.id.main_fab_voice);
            // Any package name containing "kids" hides the button, as does one exact package name;
            // every other package shows it.
            if (getActivity().getPackageName().contains("kids") || getActivity().getPackageName().equals("baby.led.weaning.cookbook")) {
                voiceButton.hide();
            } else {
                voiceButton.show();
            }
            voiceButton.setOnClickListener(view -> {
                try {
                    Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                    intent.putExtra("searchFragment", true);
                    getActivity().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, so prefs and assistantImageView are already assigned when the scroll listener
        // set up in setupWebView starts reading them.
        loadWebViewOrShowDialog(getContext(), v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires the scroll-linked assistant image, resolves an ApiClient, loads the page, starts the
     * category fetch and logs an analytics event. It is called from loadWebViewOrShowDialog and
     * again from the retry dialog, so it can run more than once on the same view and replaces the
     * earlier listener and client.
     */
    private void setupWebView(View v) {
        try {
            webView = (WebView) v.findViewById(R.id.newHome_webView);
            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        try {
                            // Scrolling down (e.g. 120 > 80) hides the image with an animation. Scrolling up
                            // shows it again only if the preference still allows it. Equal offsets
                            // change nothing.
                            if (scrollY > oldScrollY) {
                                if (assistantImageView.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                    assistantImageView.startAnimation(animation);
                                    try {
                                        assistantImageView.setVisibility(View.GONE);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            } else {
                                if (scrollY < oldScrollY) {
                                    if (prefs.getBoolean("showAssistant", false)) {
                                        assistantImageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reuses the host MainActivity's client when it has one; a null field, or a
                // ClassCastException from any other host, falls back to a new ApiClient built with
                // two null arguments.
                apiClient = ((MainActivity) getActivity()).apiClient;
                if (apiClient == null) {
                    apiClient = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
            // The local homeUrl shadows the field; in night mode the result is the base URL, then
            // the ApiClient query, then "&dark".
            String homeUrl = this.homeUrl + apiClient.appQuery(getActivity());
            try {
                // Masking with UI_MODE_NIGHT_MASK isolates the night bits from the other flags
                // packed into uiMode.
                if ((getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl = homeUrl + "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();

            try {
                // DOM storage and JavaScript are switched on before loadUrl, so the first page
                // load already has them.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The clear-cache flag is consumed once: that load goes to the network normally,
                // and later loads prefer the cache.
                if (MainActivity.clearCacheOnLoad) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    MainActivity.clearCacheOnLoad = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopenb", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);

            webView.loadUrl(homeUrl);      //loading new home url
            webView.setWebViewClient(webViewClient);
            // The category list URL is built separately, from the homeurl string resource, the
            // static ApiClient.versionCode and the course query.
            String url = getString(R.string.homeurl) + "?versionCode=" + ApiClient.versionCode + apiClient.courseQuery(getActivity());
            // The fetch is asynchronous; setupWebView goes on to the analytics block without
            // waiting for the response.
            fetchRandomCategory(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            //Firebase analytics for newHome openend

            Bundle bundle = new Bundle();
            // The language parameter falls back to "en" when languageset has never been stored.
            bundle.putString("language", getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a JSON array of objects that each carry a category field, and stores one randomly
     * chosen entry's category under randomCategory; onFailure does nothing, so a failed request
     * leaves the stored value as it was.
     */
    void fetchRandomCategory(String url) {
        try {
            apiClient.httpClient().get(getContext(),
                    url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                            try {
                                // getActivity() can return null if the fragment is detached before
                                // the response arrives; the outer catch then swallows the error
                                // and nothing is stored.
                                SharedPreferences prefs = getActivity().getSharedPreferences(
                                        getActivity().getPackageName(), Context.MODE_PRIVATE);
                                String response = new String(responseBody);
                                JSONArray jsonArray = new JSONArray(response);
                                try {
                                    int arrayLength = jsonArray.length();
                                    // With 5 entries nextInt picks an index from 0 to 4. An empty
                                    // array makes nextInt(0) throw; the fallback then reads index
                                    // 0, which throws too and is caught by the outer block, so
                                    // nothing is stored.
                                    int randomNum = new Random().nextInt(arrayLength);
                                    // If the chosen entry has no category field, getString throws
                                    // and the fallback stores the first entry's category instead.
                                    prefs.edit().putString("randomCategory", jsonArray.getJSONObject(randomNum).getString("category")).apply();
                                } catch (Exception e) {
                                    prefs.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, such as a null ConnectivityManager, falls through to return true, so
     * connectivity is then assumed.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return ((networkInfo != null) && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * When online this opens onboarding with fromCardView set to fromRemyAssistant; otherwise it
     * shows a dialog whose Retry repeats the same check.
     */
    public void onAssistantClicked(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent newIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    newIntent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(newIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // buildNoInternetDialog returns null if building failed; show() then throws and
                // the catch below absorbs it.
                AlertDialog noInternetDialog = buildNoInternetDialog(context);
                noInternetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadWebViewOrShowDialog(Context context, View v) {
        try {
            if (isNetworkAvailable(context)) {
                setupWebView(v);
            } else {
                AlertDialog noInternetDialog = buildNoInternetDialogWithView(context, v);
                noInternetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick Retry or Cancel. Retry checks again and
     * either opens onboarding or builds a fresh dialog, so repeated taps while offline open one
     * new dialog per tap.
     */
    private AlertDialog buildNoInternetDialog(Context context) {
        AlertDialog noInternetDialog = null;
        try {
            noInternetDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent newIntent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        newIntent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(newIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    AlertDialog noInternetDialog = buildNoInternetDialog(context);
                                    noInternetDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noInternetDialog;
    }

    /**
     * Same as buildNoInternetDialog, except that Retry calls setupWebView on the fragment's view,
     * and Cancel navigates the host MainActivity to newTrackHomeFragment and selects the same item
     * in the bottom navigation so the two stay in step.
     */
    private AlertDialog buildNoInternetDialogWithView(Context context, View v) {
        AlertDialog noInternetDialog = null;
        try {
            noInternetDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setupWebView(v);
                                } else {
                                    AlertDialog noInternetDialog = buildNoInternetDialogWithView(context, v);
                                    noInternetDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                                // The cast fails for any host other than MainActivity; the inner
                                // catch then stops the navigation, and the dialog has already been
                                // dismissed.
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noInternetDialog;
    }
}
