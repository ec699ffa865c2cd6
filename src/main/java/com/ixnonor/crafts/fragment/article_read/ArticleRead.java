/*
 * Shows articles in a RecyclerView, using JSON text cached in shared preferences under jsonval and
 * refreshing it from a remote address. onViewCreated opens the preferences, shows any cached list,
 * logs an analytics event, then calls fetchArticles when the cache is empty or at most once per
 * formatted day. fetchArticles builds the address from package name and language and downloads a
 * JSON array with Ion. Results pass through parseArticles, which builds Article objects with an
 * access flag, and displayArticles, which attaches a new adapter only while a network is
 * available.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.koushikdutta.async.future.FutureCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import article.ArticleAdapter;
import article.Article;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class ArticleRead extends Fragment {

    /**
     * Root view from onCreateView; displayArticles looks up the list in it and the download
     * snackbar attaches to it.
     */
    View rootView;

    SharedPreferences preferences;
    /**
     * Filled from the display metrics in onViewCreated; screenWidth goes to each ArticleAdapter.
     * Both stay 0 if that step throws.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Reassigned from rootView on each displayArticles call.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_read, container, false);

        return rootView;
    }

    /**
     * Reads the preferences assigned in onViewCreated, so it must not run before that assignment.
     */
    public void fetchArticles() {
        try {

            // fetch Data from Articles API and display them
            String url;

            // The host must be a MainActivity with an apiClient; otherwise the cast or appQuery
            // throws, the outer catch prints it and no request is made.
            ApiClient apiClient = ((MainActivity) getActivity()).apiClient;

            url = getContext().getString(R.string.app_article_url) + apiClient.appQuery(getActivity());
            // Adds a language-specific app name for two packages: ketorecipes with languageset ru
            // gets &appname=com.ixnonor.ketorecipes_ru, while en or any unlisted language adds
            // nothing.
            if (getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (preferences.getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ar";
                } else if (preferences.getString("languageset", "en").equals("ru")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_ru";
                } else if (preferences.getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_fr";
                } else if (preferences.getString("languageset", "en").equals("es")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_es";
                } else if (preferences.getString("languageset", "en").equals("pl")) {
                    url = url + "&appname=com.ixnonor.ketorecipes_pl";
                }
            } else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (preferences.getString("languageset", "en").equals("ar")) {
                    url = url + "&appname=learn.all.anime.drawing_ar";
                } else if (preferences.getString("languageset", "en").equals("fr")) {
                    url = url + "&appname=learn.all.anime.drawing_fr";
                } else if (preferences.getString("languageset", "en").equals("th")) {
                    url = url + "&appname=learn.all.anime.drawing_th";
                }
            }

            try {
                // For the kidscrafts package, the list for com.ixnonor.crafts is requested
                // instead.
                if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")) {
                    url = url + "&appname=com.ixnonor.crafts";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Fixed paging parameters: page 1, num 60, and rstream with no value.
                url = url + "&rstream&page=1&num=60";
            } catch (Exception e) {
                e.printStackTrace();
            }


            // With text in the cache, the else branch below refreshes silently, since
            // onViewCreated has already shown the cached list.
            String jsonArticleData = preferences.getString("jsonval", "");
            // Nothing cached yet: show a status snackbar while the articles are downloaded
            if (jsonArticleData == null || jsonArticleData.trim().equals("")) {
                try {
                    final ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The text says downloading if the mobile or Wi-Fi network reports CONNECTED,
                    // and no internet otherwise. With no mobile network info only Wi-Fi is
                    // checked. The bar is indefinite and is hidden only by a non-null result; a
                    // failed download turns its text to no internet.
                    final Snackbar snackbar = Snackbar.make(rootView, cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) ? getResources().getString(R.string.downloading_content) : getResources().getString(R.string.no_internet)) : (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ? getResources().getString(R.string.downloading_content) : getResources().getString(R.string.no_internet)), Snackbar.LENGTH_INDEFINITE);
                    snackbar.show();
                    // Ion runs the download asynchronously and calls back with either a parsed
                    // array or null plus an error.
                    Builders.Any.B request = Ion.with(getContext()).load(url);

                    request.asJsonArray().setCallback(new FutureCallback<com.google.gson.JsonArray>() {

                        @Override
                        public void onCompleted(Exception error, com.google.gson.JsonArray result) {
                            // handle success/failure
                            if (result != null) {
                                // The entry count is stored alongside the text so the refresh
                                // branch can tell whether a later download changed the size.
                                preferences.edit().putInt("jsonvalLength", result.size()).apply();
                                // The array's text form is what gets cached and reparsed by later
                                // onViewCreated calls.
                                preferences.edit().putString("jsonval", result + "").apply();
                                parseArticles(result + "");

                                if (snackbar.isShown()) {
                                    snackbar.dismiss();
                                }
                            } else {
                                // On failure the cache stays empty, so the next onViewCreated
                                // calls fetchArticles again, whatever the day.
                                snackbar.setText(R.string.no_internet);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Builders.Any.B request = Ion.with(getContext()).load(url);

                    request.asJsonArray().setCallback(new FutureCallback<com.google.gson.JsonArray>() {

                        @Override
                        public void onCompleted(Exception error, com.google.gson.JsonArray result) {
                            // handle success/failure
                            if (result != null) {

                                try {
                                    Date c = Calendar.getInstance().getTime();

                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String formattedDate = df.format(c);
                                    // This is keyed by "articleSeed", not the "articleDataSeed"
                                    // used in onViewCreated. The cached JSON text is replaced at most once
                                    // per formatted day, in the default locale.
                                    if (!getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed", "").equals(formattedDate)) {
                                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", formattedDate).apply();
                                        preferences.edit().putString("jsonval", result + "").apply();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The list is rebuilt only when the entry count changed: with 60
                                // stored and 60 downloaded nothing is reparsed even if entries
                                // differ, while 58 stored and 60 downloaded rebuilds it.
                                if (preferences.getInt("jsonvalLength", 0) != result.size()) {
                                    parseArticles(result + "");
                                }

                                // Updated after the comparison, so the next refresh compares
                                // against this download.
                                preferences.edit().putInt("jsonvalLength", result.size()).apply();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true when the service lookup throws, and false when there is no active network.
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Opened first because parseArticles, called just below, reads the purchase flags from
            // it.
            preferences = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            DisplayMetrics metrics = new DisplayMetrics(); // Determine the screen size
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            String jsonArticleData = preferences.getString("jsonval", "");
            // Show the cached articles right away
            if (jsonArticleData != null && !jsonArticleData.trim().equals("")) {
                parseArticles(jsonArticleData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            bundle.putString("language", sharedPreferences.getString("languageset", "en"));
            bundle.putString("app_id", getActivity().getPackageName());
            // Logs ArticleTabClicked with language and package name; a failure here does not stop
            // the fetch decision below.
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ArticleTabClicked", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // An empty cache fetches every time; otherwise articleDataSeed limits refreshes to the
        // first view on each formatted day. The seed is written before fetchArticles runs, so a
        // failed refresh is not retried until the date string changes.
        if (preferences.getString("jsonval", "").equals("")) {
            fetchArticles();
        } else {
            try {
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);
                if (!preferences.getString("articleDataSeed", "").equals(formattedDate)) {
                    preferences.edit().putString("articleDataSeed", formattedDate).apply();
                    fetchArticles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches the adapter only when a network is available, so even cached articles stay hidden
     * while offline and a retry dialog is shown instead.
     */
    public void showArticleList(final Context context, RecyclerView recyclerView, ArticleAdapter adapter) {
        try {
            if (isNetworkAvailable(context))
                recyclerView.setAdapter(adapter);
            else
                buildConnectionDialog(context, recyclerView, adapter).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static route to buildConnectionDialog for a given fragment; the retry handler uses it to
     * build a fresh dialog after each failed check.
     */
    static AlertDialog createConnectionDialog(ArticleRead fragment, Context context, RecyclerView recyclerView, ArticleAdapter adapter) {
        return fragment.buildConnectionDialog(context, recyclerView, adapter);
    }

    /**
     * Returns null if building fails; showArticleList calls show() inside a try, so the resulting
     * exception is only printed.
     */
    private AlertDialog buildConnectionDialog(final Context context, RecyclerView recyclerView, ArticleAdapter adapter) {
        AlertDialog dialog = null;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // Retry attaches the same adapter once connected,
                                        // otherwise shows a new dialog, looping until connected or
                                        // cancelled.
                                        if (isNetworkAvailable(context))
                                            recyclerView.setAdapter(adapter);
                                        else
                                            createConnectionDialog(ArticleRead.this, context, recyclerView, adapter).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel closes the dialog, moves to newTrackHomeFragment
                                    // through MainActivity's navController, then selects the
                                    // matching bottom navigation item so the highlighted tab
                                    // follows. If the host is not a MainActivity, the inner catch
                                    // leaves only the dismissal.
                                    try {
                                        dialog.dismiss();
                                        try {
                                            ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                            BottomNavigationView mBottomNavigationView = getActivity().findViewById(R.id.nav_view_keto);
                                            mBottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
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
     * Builds one Article per array entry, in order. Fields that are missing or cannot be read as
     * the expected type fall back to empty text or id 0. Text that is not a JSON array of objects
     * throws, is printed, and leaves the current list unchanged.
     */
    public void parseArticles(String data) {
        try {
            ArrayList<Article> articles = new ArrayList<Article>(); //ArrayList to keep article list
            JSONArray jArray = new JSONArray(data);
            // Extract data from json and store into ArrayList as class objects

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String articleAuthor = "";
                try {
                    if (json_data.has("Author"))
                        articleAuthor = json_data.getString("Author");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int articleId = 0;
                try {
                    if (json_data.has("id"))
                        articleId = json_data.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String articleTitle = "";

                try {
                    if (json_data.has("Title"))
                        articleTitle = json_data.getString("Title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String articleImageUrl = "";

                try {
                    if (json_data.has("img")) {
                        // Only the first image is used; an empty array throws at getString(0),
                        // which is caught and leaves the image empty.
                        JSONArray imgArray = json_data.getJSONArray("img");
                        articleImageUrl = imgArray.getString(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String articleContent = "";

                try {
                    if (json_data.has("decsription")) {
                        // Content follows the same rule: the first element of the array, or empty
                        // when the key is absent or the array is empty.
                        JSONArray descriptionArray = json_data.getJSONArray("decsription");
                        articleContent = descriptionArray.getString(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The flag given to Article is true when any of four purchase keys is set, when
                // articleClickNumber is below 2, or when articlePurchaseDate is under 14 days old.
                // It depends only on preferences, so every entry in one call gets the same value.
                boolean isPremium = false;

                if (preferences.getBoolean("purchased", false) ||
                        preferences.getBoolean("monthlySubscribed", false) ||
                        preferences.getBoolean("sixMonthSubscribed", false) ||
                        preferences.getBoolean("ConsumablePremiumFullApp", false)) {
                    isPremium = true;
                }

                // Restrict after achieving threshold the user wont be able to read article without purchasing app
                try {
                    // A stored count of 0 or 1 sets the flag, while 2 or more leaves it to the
                    // other checks.
                    if (preferences.getInt("articleClickNumber", 0) < 2) {
                        isPremium = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String articlePurchaseTime = preferences.getString("articlePurchaseDate", "");
                    if (!articlePurchaseTime.equals("")) {
                        // Parsed with the yyyy-MM-dd HH:mm:ss pattern in the default locale; text
                        // that does not match throws ParseException, which is caught below, and
                        // the flag keeps its earlier value.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = dateFormat.parse(articlePurchaseTime);
                        long savedDate = (date != null ? date.getTime() : 0);
                        long difference = System.currentTimeMillis() - savedDate;
                        // Whole days by integer division of milliseconds by 86,400,000: 13 days
                        // and 23 hours gives 13 and sets the flag, while exactly 14 days gives 14
                        // and does not. A date in the future gives a negative count, which also
                        // sets it.
                        long days = difference / (1000 * 60 * 60 * 24);
                        long minutes = (difference / (1000 * 60));
                        if (days < 14) {
                            isPremium = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Inserting at index i appends, since exactly i articles were added before this
                // one.
                articles.add(i, new Article(articleAuthor, articleTitle, articleId, articleImageUrl, articleContent, isPremium));
            }
            displayArticles(articles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new layout manager and adapter, so every parse replaces the whole list.
     */
    public void displayArticles(ArrayList<Article> articles) {
        try {
            recyclerView = rootView.findViewById(R.id.articleRecyclerView);
            // Keeps up to 20 off-screen item views ready for reuse before they go back to the
            // shared pool.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            ArticleAdapter adapter = new ArticleAdapter(getActivity(), getActivity(), articles, screenWidth);
            showArticleList(getContext(), recyclerView, adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
