/*
 * Shows a web page in a WebView, builds its URL from the fragment arguments and adds query
 * suffixes taken from ApiClient, shared preferences and the page title. For some video player
 * pages it also updates a daily streak counter in shared preferences. Flags read from substrings
 * of the URL control in-page back navigation, and the argument flags control how the no-connection
 * case is handled. A back callback registered in onCreate sends each back press to
 * handleBackPress, which asks handleWebBack first and then the activity's navigation.
 * SecondMainActivity is told when the page is shown or hidden, and the public notify and stop
 * methods call JavaScript functions in the loaded page.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import comics.toon.superheros.daily.R;

import helper.ApiClient;
import web.PageWebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 */
public class CookbookWebViewFragment extends Fragment {
    public CookbookWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Assigned in onViewCreated and set to null in onDestroy; only stopSpeech checks for null, and
     * the other uses rely on their try blocks.
     */
    WebView webView;
    /**
     * Starts as the "url" argument and gains suffixes in onViewCreated; the retry button reloads
     * the final value.
     */
    String url;
    ProgressWheel progressWheel;
    /**
     * Set only when the URL contains "backstack=true"; without it handleWebBack never walks the
     * page history.
     */
    public boolean backStackEnabled = false;
    public boolean cookingMode = false;
    boolean saveInstanceState = false;
    boolean hideToolbar = false;
    /**
     * When true, the network check is skipped both on first load and on retry.
     */
    boolean offlineMode = false;
    /**
     * A tabbed page with no network shows no dialog and loads nothing.
     */
    Boolean videoMode = false, tabbed = false;
    ApiClient apiClient;
    /**
     * Cleared at the start of each handleBackPress.
     */
    public boolean backPressEnabled = true;
    boolean bannerAd = false;
    /**
     * The "title" argument or app_name; shown as the activity title in onResume and sent to the
     * page as nameinapp.
     */
    String pageTitle;
    /**
     * The private preferences file named after the package, the same file the streak code writes.
     */
    private SharedPreferences prefs;


    /**
     * The layout must contain webView_main and progress_wheel, which onViewCreated looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Separate try blocks, so a failed cast or a failed notification still lets the WebView be
        // destroyed below.
        try {
            ((SecondMainActivity) getActivity()).onWebViewFragmentHidden();
            stopSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The order matters. WebView history is consumed first, then the inner navigation stack, and
     * the activity is finished only when neither has anything left. Any failure to reach the nav
     * host also finishes the activity.
     */
    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");
            backPressEnabled = false;
            // handleWebBack returns false after it has moved back in page history, and that
            // consumes the press.
            if (!handleWebBack())
                return;
            Log.e("webviewbackpress", "backpress 1");
            NavHostFragment innerFrag = null;
            try {
                // If findFragmentById returns null, the popBackStack check below throws, and that
                // catch finishes the activity.
                innerFrag = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().finish();
                return;
            }


            // Stops the activity's speech player before leaving the page; a failure here is
            // ignored.
            try {
                ((SecondMainActivity) getActivity()).speechPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Pops the navController when innerFrag.getChildFragmentManager().getBackStackEntryCount()
                // is positive. Otherwise there is nothing to pop and the activity finishes.
                if (innerFrag.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    ((SecondMainActivity) getActivity()).navController.popBackStack();
                } else {
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().finish();
            }

        } catch (Exception e) {
            Log.e("webviewbackpress", "error is : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are swallowed, so a failed setting leaves WebView defaults and loading still goes
     * ahead.
     */
    private void configureWebView(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);

        } catch (Exception e) {
        }
    }

    /**
     * Compares Calendar.YEAR and DAY_OF_YEAR in the default time zone, for now and for millis.
     */
    private boolean isSameDay(long millis) {
        Calendar calendar = Calendar.getInstance();

        int day_one = calendar.get(Calendar.DAY_OF_YEAR);
        int year_one = calendar.get(Calendar.YEAR);

        // The calendar is reused, so today's day and year must be read before the time is
        // replaced. With the stored default of 0L the date falls around the epoch, never today, so
        // the first play counts.
        calendar.setTimeInMillis(millis);
        int day_two = calendar.get(Calendar.DAY_OF_YEAR);

        return day_one == day_two && year_one == calendar.get(Calendar.YEAR);
    }

    /**
     * Cannot be dismissed by tapping outside, so the user must choose Retry or Cancel.
     */
    private AlertDialog buildNoConnectionDialog(String message) {
        return new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(getString(R.string.no_connection)).setMessage(message)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Each failed retry builds and shows a new dialog with the no_internet
                            // message. A successful retry loads the fully built url.
                            if (ApiClient.isNetworkAvailable(getActivity(), true) || offlineMode) {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            } else {
                                buildNoConnectionDialog(getString(R.string.no_internet)).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Leaves through the activity's back handling instead of closing only
                            // the dialog.
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Draws the WebView through its drawing cache and copies the result, then turns the cache off
     * again.
     */
    private Bitmap captureBitmap(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);

        Bitmap b = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);

        return b;
    }

    @Override
    public void onPause() {
        try {
            // The WebView is paused first, so a failing cast below still leaves it paused, though
            // stopSpeech is then skipped.
            webView.onPause();
            ((SecondMainActivity) getActivity()).onWebViewFragmentHidden();
            stopSpeech();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        try {
            webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Sets the title again on every resume, so it shows this page's title each time the
            // fragment comes back.
            getActivity().setTitle(pageTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoMode) {

        }
        super.onResume();

        try {
            Log.e("onResume", "webviewfragment");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Pairs with onWebViewFragmentHidden in onPause and onDestroy.
        try {
            ((SecondMainActivity) getActivity()).onWebViewFragmentShown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reuses the activity's ApiClient when there is one. Otherwise, or on any error, it builds
        // its own with null extras.
        try {
            if (getActivity() instanceof SecondMainActivity) {
                apiClient = ((SecondMainActivity) getActivity()).apiClient;
            } else {
                apiClient = new ApiClient(getActivity(), null, null);
            }
        } catch (Exception e) {
            apiClient = new ApiClient(getActivity(), null, null);
        }

        try {
            // A missing argument leaves url null, and the later contains checks then throw and are
            // caught one by one.
            url = getArguments().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cookingMode = getArguments().getBoolean("cookingmode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            boolean addParams = getArguments().getBoolean("params");
            if (!getContext().getPackageName().contains("thaiRecipesNew") && addParams) {
                // Example: "page?id=1" gets courseQuery appended, while "page" with no '?' gets
                // appQuery.
                if (url.contains("?")) {
                    url = url + apiClient.courseQuery(getActivity());
                } else {
                    url = url + apiClient.appQuery(getActivity());
                }
            }
            try {
                // These checks are independent, so a URL with several markers gets several appname
                // parameters.
                if (url.contains("&aerobicdanceforlearn")) {
                    url = url + "&appname=" + "aerobics.workout.weightloss";
                }
                if (url.contains("&babyLedRecipeVideo")) {
                    url = url + "&appname=" + "baby.led.weaning.cookbook_ingredients";
                }
                if (url.contains("fromVideoPlan")) {
                    // Appends even when currentAppName is unset, giving an empty "&appname=".
                    url = url + "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentAppName", "");
                }
                if (url.contains("fromLessonModule")) {
                    // Unlike the branch above, nothing is appended when currentCourseId is empty.
                    if (!getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "").equals("")) {
                        url = url + "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "");
                    }
                }
                // Example: a count of 4 with the last play yesterday becomes 5 and streakIncreased
                // is set; a second play today keeps 4.
                if (url.contains("playVertical.html") || url.contains("playUnified.html") || url.contains("playRstream.html")) {
                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    int streakCount = prefs.getInt("VideoStreakCount", 0);

                    // The streak grows once per calendar day
                    if (!isSameDay(prefs.getLong("StreakLastClickTime", 0L))) {
                        streakCount++;
                        // Written with its own editor and never cleared here.
                        prefs.edit().putBoolean("streakIncreased", true).apply();
                    }

                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putInt("VideoStreakCount", streakCount);

                    // The timestamp is refreshed on every play, not only when the streak grows.
                    editor.putLong("StreakLastClickTime", System.currentTimeMillis());

                    editor.apply();
                }
                if (url.contains("playVertical.html")) {
                    url = url + "&appname=" + getActivity().getPackageName() + "_shorts";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                Log.d("afewfawaw", "url_passed: " + url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = view.findViewById(R.id.webView_main);

        try {
            // The night background covers hours 19 through 5; hour 5 gets it and hour 6 does not.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 19 || hour < 6) {
            try {
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            } catch (Exception e) {
                e.printStackTrace();
            }}
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passed to PageWebViewClient, and hidden when the no-connection dialog appears.
        progressWheel = view.findViewById(R.id.progress_wheel);

        try {
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // This client is replaced by the one set after the WebViewClient. Returning true from
            // onConsoleMessage marks page console output as handled, so WebView does not log it.
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {

                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    return true;
                }
            });
            configureWebView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Falls back to app_name when the "title" argument is absent.
            pageTitle = getArguments().containsKey("title") ? getArguments().getString("title") : getString(R.string.app_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getArguments().containsKey("video")) {
                videoMode = getArguments().getBoolean("video");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // These are plain substring matches, so a flag inside another parameter's value also
            // counts.
            if (url.contains("saveinstance=true")) {
                saveInstanceState = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                if (url.contains("hidetoolbar=true")) {
                    hideToolbar = true;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (url.contains("backstack=true")) {
                    backStackEnabled = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (url.contains("bannerad=true")) {
                    bannerAd = true;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The client gets the URL after the appname and params suffixes but before nameinapp
            // is added.
            webView.setWebViewClient(new PageWebViewClient(getActivity(), getActivity(), url, webView, progressWheel, offlineMode, apiClient));
            try {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cmsg) {
                        return true;
                    }
                });
                // Lets page media start without a tap.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Added only when the URL already has '&'. Example: "p?id=1" stays as it is, while
                // "p?id=1&x=2" gets "&nameinapp=" plus the encoded title. A null title throws here
                // and leaves the url unchanged.
                String nameadded = "&nameinapp=" + URLEncoder.encode(pageTitle);
                if (url.contains("&")) {
                    url = url + nameadded;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // When there is no network, is not offline and is tabbed, neither a dialog nor a load
            // happens, and the progress wheel is left as it is.
            if (!ApiClient.isNetworkAvailable(getActivity(), true) && !offlineMode) {
                if (!tabbed) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    buildNoConnectionDialog(getString(R.string.no_internet)).show();
                }
            } else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            // Leave the screen if the page could not be set up
            try {
                getActivity().onBackPressed();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }


    /**
     * Saves the WebView image as a PNG in the external cache under my_images, overwriting the same
     * file name each time, and offers it through a share chooser.
     */
    @SuppressLint("SetWorldReadable")
    public void shareImage() {
        Bitmap bitmap = null;
        if (captureBitmap(webView) != null) {
            try {
                bitmap = captureBitmap(webView);

                File imagePath = new File(getContext().getExternalCacheDir(), "my_images/");
                imagePath.mkdirs();
                File newFile = new File(imagePath, "Image_123.png");

                try (FileOutputStream out = new FileOutputStream(newFile)) {
                    if (bitmap != null) {
                        // PNG is lossless, so the quality value of 90 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    }
                    out.flush();
                }
                newFile.setReadable(true, false);
                // The authority must match a FileProvider declared for the app with a path
                // covering this cache folder, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName() + ".my.package.name.provider", newFile);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the receiving app read the content URI without holding storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Exception e) {
                Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }
        }

    }


    /**
     * Posts to the WebView's thread, because evaluateJavascript must run on the UI thread; it
     * calls the page's shortLinkCreated function.
     */
    public void notifyShortLinkCreated(Uri url) {

        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);

                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page that speech playback has ended by calling its speechComplete function on the
     * WebView's thread.
     */
    public void notifySpeechComplete() {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPause and onDestroy and asks the page to run its stop function; the null check
     * covers calls made after the WebView is gone.
     */
    public void stopSpeech() {
        try {
            if (webView != null)
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.evaluateJavascript("javascript:stop()", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when it moved back in page history. It returns true when backStackEnabled
     * is off, the view is not shown, there is no history or an error occurs, and then the caller
     * goes on to the navigation stack.
     */
    public boolean handleWebBack() {
        try {
            if (backStackEnabled) {
                if (webView != null && webView.isShown()) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return false;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Enabled from the start, so while this fragment is at least started every back press
            // reaches handleBackPress instead of the default handling.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                // Registered with the fragment as lifecycle owner, so the callback is removed when
                // the fragment is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
