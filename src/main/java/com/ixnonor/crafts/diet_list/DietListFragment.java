/*
 * Shows a list of plans parsed from a JSON feed that is cached in SharedPreferences. The feed is
 * refreshed from the network when there is no cache or when the stored date is not today.
 * onViewCreated resets the row bookkeeping, obtains an ApiClient, starts an interstitial ad load
 * and calls loadDietData, which picks fetchDietList or loadCachedDietList from connectivity, the
 * current course's cache key and that date. fetchDietList draws the cached copy at once, and when
 * the HTTP reply differs from the cache it stores the reply, parsing and drawing it only if no
 * cache existed before. Each parse appends DietItems with matching viewTypes/viewPositions
 * entries, and showItems hands these shared lists to a new list or two-column grid adapter; when
 * offline, or when a fetch fails with nothing shown, a non-cancelable dialog offers retry or a
 * return home.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import comics.toon.superheros.daily.R;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import diet.DietGridAdapter;
import diet.DietItem;
import diet.DietListAdapter;

import helper.ApiClient;

/**
 * Relies on onViewCreated to set prefs, the row lists, progressBar, recyclerView and apiClient
 * before any load runs, because fetchDietList, loadCachedDietList, showItems and the visibility
 * getters all read them.
 */
public class DietListFragment extends Fragment {

    /**
     * Every load appends here. viewTypes and viewPositions grow in step with it, one pair per
     * DietItem, after the single header pair added when the view is set up; setting up the view
     * also empties this list.
     */
    ArrayList<DietItem> items = new ArrayList<>();
    /**
     * Holds whichever list getVisibleCourseNames or getVisiblePackageNames built last; both write
     * this same field, so after showItems it holds the package names.
     */
    ArrayList<String> visibility = null;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ApiClient apiClient;
    SharedPreferences prefs;
    /**
     * Set by a successful load in loadInterstitialAd and cleared when a load fails; showItems
     * passes its current value, possibly null, to each new adapter.
     */
    private InterstitialAd interstitialAd;
    DietListAdapter listAdapter;
    DietGridAdapter gridAdapter;
    /**
     * One entry per adapter row: the header row "coursesSelect" first, then "newDietData" for each
     * plan.
     */
    ArrayList<String> viewTypes;
    /**
     * Parallel to viewTypes, giving each row's index in its source: 0 for the header, then each
     * plan's index in the plans array. With three plans the lists read [coursesSelect,
     * newDietData, newDietData, newDietData] and [0, 0, 1, 2].
     */
    ArrayList<Integer> viewPositions;
    /**
     * Once true, loadInterstitialAd skips further requests; a failed load leaves it false so the
     * next call tries again.
     */
    public boolean adLoaded = false;
    /**
     * Chooses the layout in showItems: true gives a single-column list, false a two-column grid.
     * Keeps its default of true when the R.bool.is_phone lookup throws.
     */
    boolean isPhone = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds, but does not show, the offline dialog for the given context. Back presses and
     * outside taps cannot dismiss it, so the user must pick retry or cancel. Returns null if
     * building throws.
     */
    private AlertDialog createNoConnectionDialog(final Context context) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry repeats loadDietData's choice with the dialog's context: fetch
                            // when the current course has no cached JSON or the stored date is not
                            // today, otherwise draw the cache. If still offline it shows a freshly
                            // built copy of this dialog, keeping the user in the retry loop.
                            try {
                                if (isNetworkAvailable(context)) {
                                    try {
                                        // An empty currentCourseId selects the shared cache key
                                        // dietListJson; otherwise the per-course key
                                        // dietListJson_<id> is checked.
                                        if(prefs.getString("currentCourseId", "").equals("")) {
                                            if (prefs.getString("dietListJson", "").equals("")) {
                                                fetchDietList();
                                            } else {
                                                try {
                                                    //Calendar current date
                                                    Date timeVal = Calendar.getInstance().getTime();
                                                    SimpleDateFormat df_date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                    String currentDate = df_date.format(timeVal);
                                                    // The date is written before the fetch starts, so
                                                    // the next load on the same day uses the cache
                                                    // whatever the fetch's outcome.
                                                    if (!prefs.getString("courseDataSeed", "").equals(currentDate)) {
                                                        prefs.edit().putString("courseDataSeed", currentDate).apply();
                                                        fetchDietList();
                                                    } else {
                                                        loadCachedDietList();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }else {
                                            if (prefs.getString("dietListJson_"+prefs.getString("currentCourseId", ""), "").equals("")) {
                                                fetchDietList();
                                            } else {
                                                try {
                                                    //Calendar current date
                                                    Date timeVal = Calendar.getInstance().getTime();
                                                    SimpleDateFormat df_date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                    String currentDate = df_date.format(timeVal);
                                                    if (!prefs.getString("courseDataSeed", "").equals(currentDate)) {
                                                        prefs.edit().putString("courseDataSeed", currentDate).apply();
                                                        fetchDietList();
                                                    } else {
                                                        loadCachedDietList();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The tapped dialog closes on its own after the button press,
                                    // so a new instance is built and shown here.
                                    createNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();

                                // Cancel leaves this screen: MainActivity's navController moves to
                                // newTrackHomeFragment and the bottom navigation selection is
                                // moved to match, so the highlighted tab and the shown destination
                                // agree. A host that is not a MainActivity makes the cast throw,
                                // which is only printed.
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
        // Null when the builder threw; callers invoke show() inside their own try blocks.
        return dialog;
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; all view setup happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_diet_list, container, false);
    }

    /**
     * Reads the "courseVisibility" pref, a JSON array of objects, and returns each object's "name"
     * in array order. Returns null for an empty pref, for "[]", or when any element is not an
     * object or lacks "name", since every exception lands in the catch.
     */
    public ArrayList<String> getVisibleCourseNames() {
        try {
            String visibileCoursesString = prefs.getString("courseVisibility", "");
            if (visibileCoursesString.equals("") || visibileCoursesString.equals("[]")) {
                return null;
            } else {
                JSONArray visibileCoursesJsonArray = new JSONArray(visibileCoursesString);
                // A fresh list is made on each call, so lists returned earlier are not changed;
                // adding at index a appends, because a equals the list size on each pass.
                visibility = new ArrayList<>();
                for (int a = 0; a < visibileCoursesJsonArray.length(); a++) {
                    visibility.add(a, visibileCoursesJsonArray.getJSONObject(a).getString("name"));
                }
                return visibility;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Order matters here: prefs, the row lists, the views and apiClient must exist before
     * loadDietData, because it can call fetchDietList and loadCachedDietList synchronously and
     * both rely on them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The preferences file is named after the app package and is private to it; every cache
        // key this fragment uses lives in it.
        prefs  = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        try {
            // Logs a "CourseFragmentOpened" analytics event carrying the saved language ("en" when
            // none is stored) and the package name; a failure here is only printed and does not
            // stop setup.
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            params.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each view creation starts the row lists over with the header row at position 0 and
        // empties items, so returning to the fragment does not stack plans from an earlier load on
        // top of new ones.
        viewTypes = new ArrayList<>();
        viewPositions = new ArrayList<>();
        viewTypes.add("coursesSelect");
        viewPositions.add(0);
        items.clear();

        progressBar = view.findViewById(R.id.dietListProgress);
        recyclerView = view.findViewById(R.id.dietListRv);

        try {
            // Reuses MainActivity's apiClient. A new ApiClient is created when that field is null,
            // or when the cast throws because the host is not a MainActivity.
            apiClient = ((MainActivity) getActivity()).apiClient;
            if(apiClient == null){
                apiClient = new ApiClient(getActivity(), null, null);
            }
        } catch (Exception e) {
            apiClient = new ApiClient(getActivity(), null, null);
        }

        // Started before the data load; whichever finishes later, the ad reaches the adapters
        // either through onAdLoaded or through showItems.
        loadInterstitialAd();
        // The activity serves as the context for the connectivity lookup and for the offline
        // dialog.
        loadDietData(getActivity());
    }



    /**
     * Same as getVisibleCourseNames but collects each object's "package_name", with the same null
     * cases; it also overwrites the shared visibility field.
     */
    public ArrayList<String> getVisiblePackageNames() {
        try {
            String visibileCoursesString = prefs.getString("courseVisibility", "");
            if (visibileCoursesString.equals("") || visibileCoursesString.equals("[]")) {
                return null;
            } else {
                JSONArray visibileCoursesJsonArray = new JSONArray(visibileCoursesString);
                visibility = new ArrayList<>();
                for (int a = 0; a < visibileCoursesJsonArray.length(); a++) {
                    visibility.add(a, visibileCoursesJsonArray.getJSONObject(a).getString("package_name"));
                }
                return visibility;
            }
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * Starts an asynchronous GET for the plan feed and then, without waiting, draws whatever is
     * cached, so a cached list appears at once while the request runs. The response handler
     * decides whether to store and draw the reply.
     */
    public void fetchDietList() {
        try {
            // The query is extended with ApiClient.courseQuery for the host activity, and with
            // appname when a course is selected.
            String url = "https://content.example/app-console/get-learn-series-api.php?page=home&type=home" + apiClient.courseQuery(getActivity());
            if(!prefs.getString("currentCourseId", "").equals("")) {
                url+="&appname="+ prefs.getString("currentCourseId", "");
            }Log.d("newbasevalues","url: "+url);
            try {
                // The call returns at once; the reply is handled later in onSuccess or onFailure.
                apiClient.httpClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded with the platform's default charset.
                            String response = new String(responseBody);
                            // Which branch runs depends on currentCourseId when the reply arrives,
                            // and that decides whether the shared or the per-course cache is
                            // compared and written.
                            if(prefs.getString("currentCourseId", "").equals("")) {
                                // An empty body, an empty JSON array or a reply identical to the
                                // stored copy leaves the cache untouched, so nothing is reparsed
                                // or redrawn.
                                if (response.equals("") || response.equals("[]")) {

                                } else if (response.equals(prefs.getString("dietListJson", ""))) {

                                } else {
                                    try {
                                        // The list is parsed and shown here only when nothing was cached before;
                                        // otherwise the cached copy is already shown and only gets refreshed
                                        if (!prefs.getString("dietListJson", "").equals("")) {
                                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                                prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            } else {
                                                prefs.edit().putString("dietListJson", response).apply();
                                            }
                                        } else {
                                            // The shared cache was empty here; the reply goes to
                                            // the per-course key only when a course is selected
                                            // and already has a per-course copy, otherwise to
                                            // dietListJson.
                                            if (!prefs.getString("currentCourseId", "").equals("") && !prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                                prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            } else {
                                                prefs.edit().putString("dietListJson", response).apply();
                                            }
                                            // Parsing reads the value back from prefs;
                                            // SharedPreferences.apply updates the in-memory copy
                                            // at once, so the reply just stored is what gets
                                            // parsed.
                                            JSONObject dietListObject;
                                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                                dietListObject = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            } else {
                                                dietListObject = new JSONObject(prefs.getString("dietListJson", ""));
                                            }
                                            // Expects an object whose "home" holds a "plans"
                                            // array; a missing key throws JSONException, which is
                                            // caught below and leaves the progress bar showing.
                                            JSONArray plansJsonArray = dietListObject.getJSONObject("home").getJSONArray("plans");
                                            for (int a = 0; a < plansJsonArray.length(); a++) {
                                                ArrayList<String> goals = new ArrayList<>();
                                                String name = "";
                                                // Each optional plan field falls back to an empty
                                                // string when absent.
                                                if (plansJsonArray.getJSONObject(a).has("name")) {
                                                    name = plansJsonArray.getJSONObject(a).getString("name");
                                                }
                                                String appPackageName = "";
                                                if (plansJsonArray.getJSONObject(a).has("package_name")) {
                                                    appPackageName = plansJsonArray.getJSONObject(a).getString("package_name");
                                                }
                                                String image = "";
                                                if (plansJsonArray.getJSONObject(a).has("coverImage")) {
                                                    image = plansJsonArray.getJSONObject(a).getString("coverImage");
                                                }
                                                String description = "";
                                                if (plansJsonArray.getJSONObject(a).has("description")) {
                                                    description = plansJsonArray.getJSONObject(a).getString("description");
                                                }
                                                String date = "";
                                                if (plansJsonArray.getJSONObject(a).has("description")) {
                                                    date = plansJsonArray.getJSONObject(a).getString("description");
                                                }
                                                String quote = "";
                                                if (plansJsonArray.getJSONObject(a).has("quote")) {
                                                    quote = plansJsonArray.getJSONObject(a).getString("quote");
                                                }
                                                if (plansJsonArray.getJSONObject(a).has("goals")) {
                                                    JSONArray goalsJsonArray = plansJsonArray.getJSONObject(a).getJSONArray("goals");
                                                    for (int b = 0; b < goalsJsonArray.length(); b++) {
                                                        try {
                                                            goals.add(b, goalsJsonArray.getString(b));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }


                                                String badge = "";
                                                try {
                                                    // nextInt(6) yields 0 to 5: values 1 to 4 each pick
                                                    // one of four badge strings, while 0 and 5 both fall
                                                    // to the default, so about one plan in three is
                                                    // tagged trending and each other badge about one in
                                                    // six. The badge is drawn afresh on every parse and
                                                    // is not stored in the cache.
                                                    int levelVal = new Random().nextInt(6);
                                                    switch (levelVal) {
                                                        case 1:
                                                            badge = getContext().getResources().getString(R.string.featured);
                                                            break;
                                                        case 2:
                                                            badge = getContext().getResources().getString(R.string.our_favorites);
                                                            break;
                                                        case 3:
                                                            badge = getContext().getResources().getString(R.string.try_something_new);
                                                            break;
                                                        case 4:
                                                            badge = getContext().getResources().getString(R.string.newly_added);
                                                            break;
                                                        default:
                                                            badge = getContext().getResources().getString(R.string.trending);
                                                            break;
                                                    }
                                                } catch (Exception e) {
                                                    // A failure to resolve the string, for example with
                                                    // no attached context, leaves the badge empty and
                                                    // the plan is still added.
                                                    e.printStackTrace();
                                                }

                                                // Adding one row pair per item keeps viewTypes and
                                                // viewPositions exactly one entry longer than items,
                                                // the extra entry being the header.
                                                viewTypes.add("newDietData");
                                                viewPositions.add(a);
                                                // The last argument keeps the plan's full JSON text
                                                // alongside the extracted fields.
                                                items.add(new DietItem(name, appPackageName, image, description, badge, date, quote, goals, plansJsonArray.getJSONObject(a).toString()));
                                            }
                                            // showItems builds a new adapter over the shared items
                                            // list, so the fresh plans replace the empty screen.
                                            progressBar.setVisibility(View.GONE);
                                            showItems(items);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else {
                                // Same filter as the shared branch, compared against the
                                // per-course cache dietListJson_<currentCourseId>.
                                if (response.equals("") || response.equals("[]")) {

                                } else if (response.equals(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""))) {

                                } else {
                                    try {
                                        Log.d("afawefaw", "before dietListJson top");
                                        Log.d("afawefaw", "before dietListJson id: dietListJson_" + prefs.getString("currentCourseId", ""));
                                        // Only a course seen for the first time gets its reply
                                        // parsed and drawn here; when a cached copy exists the
                                        // reply is just stored further down for the next load.
                                        if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            Log.d("afawefaw", "before dietListJson_ item top: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            Log.d("afawefaw", "before dietListJson_ item bottom: " + prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), ""));
                                            // As in the shared branch, the reply is read back from
                                            // prefs right after apply and parsed from there.
                                            JSONArray plansJsonArray = new JSONObject(prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "")).getJSONObject("home").getJSONArray("plans");
                                            for (int a = 0; a < plansJsonArray.length(); a++) {
                                                // Unlike the shared-cache branch, each plan is
                                                // parsed inside its own try, so one malformed plan
                                                // is skipped and the remaining plans are still
                                                // shown.
                                                try {
                                                    ArrayList<String> goals = new ArrayList<>();
                                                    String name = "";
                                                    if (plansJsonArray.getJSONObject(a).has("name")) {
                                                        name = plansJsonArray.getJSONObject(a).getString("name");
                                                    }
                                                    String appPackageName = "";
                                                    if (plansJsonArray.getJSONObject(a).has("package_name")) {
                                                        appPackageName = plansJsonArray.getJSONObject(a).getString("package_name");
                                                    }
                                                    String image = "";
                                                    if (plansJsonArray.getJSONObject(a).has("coverImage")) {
                                                        image = plansJsonArray.getJSONObject(a).getString("coverImage");
                                                    }
                                                    String description = "";
                                                    if (plansJsonArray.getJSONObject(a).has("description")) {
                                                        description = plansJsonArray.getJSONObject(a).getString("description");
                                                    }
                                                    String date = "";
                                                    if (plansJsonArray.getJSONObject(a).has("description")) {
                                                        date = plansJsonArray.getJSONObject(a).getString("description");
                                                    }
                                                    String quote = "";
                                                    if (plansJsonArray.getJSONObject(a).has("quote")) {
                                                        quote = plansJsonArray.getJSONObject(a).getString("quote");
                                                    }
                                                    if (plansJsonArray.getJSONObject(a).has("goals")) {
                                                        JSONArray goalsJsonArray = plansJsonArray.getJSONObject(a).getJSONArray("goals");
                                                        for (int b = 0; b < goalsJsonArray.length(); b++) {
                                                            try {
                                                                goals.add(b, goalsJsonArray.getString(b));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }


                                                    String badge = "";
                                                    try {
                                                        // Same badge draw as the shared branch; here a
                                                        // failure is also logged with its message.
                                                        int levelVal = new Random().nextInt(6);
                                                        switch (levelVal) {
                                                            case 1:
                                                                badge = getActivity().getResources().getString(R.string.featured);
                                                                break;
                                                            case 2:
                                                                badge = getActivity().getResources().getString(R.string.our_favorites);
                                                                break;
                                                            case 3:
                                                                badge = getActivity().getResources().getString(R.string.try_something_new);
                                                                break;
                                                            case 4:
                                                                badge = getActivity().getResources().getString(R.string.newly_added);
                                                                break;
                                                            default:
                                                                badge = getActivity().getResources().getString(R.string.trending);
                                                                break;
                                                        }
                                                    } catch (Exception e) {
                                                        Log.d("grher", "error: " + e.getMessage());
                                                        e.printStackTrace();
                                                    }

                                                    viewTypes.add("newDietData");
                                                    viewPositions.add(a);
                                                    items.add(new DietItem(name, appPackageName, image, description, badge, date, quote, goals, plansJsonArray.getJSONObject(a).toString()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The progress bar is hidden even when every plan
                                            // failed to parse, leaving just the header row.
                                            progressBar.setVisibility(View.GONE);
                                            showItems(items);
                                        } else {
                                            // The reply replaces the stored copy, but the screen
                                            // keeps the list that loadCachedDietList already drew
                                            // until the next load.
                                            if (!prefs.getString("currentCourseId", "").equals("")) {
                                                prefs.edit().putString("dietListJson_" + prefs.getString("currentCourseId", ""), response).apply();
                                            } else {
                                                prefs.edit().putString("dietListJson", response).apply();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // With nothing shown, the progress bar gives way to the retry dialog.
                        try {
                            if (items.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                createNoConnectionDialog(getActivity()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs right after the request is queued and before any reply, so with a cache the
            // list is drawn from it immediately; with no cache it draws nothing and the reply
            // handler fills the list.
            loadCachedDietList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the active network's connected flag; having no active network counts as offline.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the lookup throws, in which case the network is treated as available
        // and loading goes ahead.
        return true;
    }

    /**
     * Requests an interstitial ad for the ad unit id in R.string.interstitial_ad_id unless one is
     * already loaded.
     */
    public void loadInterstitialAd() {
        try {
            if (!adLoaded) {

                AdRequest adRequest = new AdRequest.Builder().build();
                String admobInterstitialAdId = getResources().getString(R.string.interstitial_ad_id);
                // InterstitialAd.load is asynchronous; its callback runs later and may find that
                // no adapter has been built yet.
                InterstitialAd.load(getActivity(), admobInterstitialAdId, adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("learnads", loadAdError.toString());
                        interstitialAd = null;
                        adLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ia) {
                        interstitialAd = ia;

                        // Adapters built before the ad arrived got a null ad from showItems, so
                        // the loaded ad is pushed to whichever of the two exists; adapters built
                        // afterwards receive it through their constructor.
                        if (listAdapter != null) {
                            listAdapter.setInterstitialAd(ia);
                        }
                        if (gridAdapter != null) {
                            gridAdapter.setInterstitialAd(ia);
                        }

                        adLoaded = true;

                        Log.i("learnads", "onAdLoaded");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the data source: offline shows the retry dialog; with no cache for the current key, or
     * when the stored courseDataSeed date is not today's, it fetches, which also draws any cache
     * at once; otherwise it only draws the cache.
     */
    public void loadDietData(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                if(prefs.getString("currentCourseId", "").equals("")) {
                    if (prefs.getString("dietListJson", "").equals("")) {
                        fetchDietList();
                    } else {
                        try {
                            //Calendar current date
                            Date timeVal = Calendar.getInstance().getTime();
                            // The date is formatted as day, short month name and year in the
                            // device's default locale, and the stored seed is compared to it as a
                            // plain string.
                            SimpleDateFormat df_date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String currentDate = df_date.format(timeVal);
                            if (!prefs.getString("courseDataSeed", "").equals(currentDate)) {
                                prefs.edit().putString("courseDataSeed", currentDate).apply();
                                fetchDietList();
                            } else {
                                loadCachedDietList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    if (prefs.getString("dietListJson_"+prefs.getString("currentCourseId", ""), "").equals("")) {
                        fetchDietList();
                    } else {
                        try {
                            //Calendar current date
                            Date timeVal = Calendar.getInstance().getTime();
                            SimpleDateFormat df_date = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String currentDate = df_date.format(timeVal);
                            // courseDataSeed is one key shared by all courses, so once any course
                            // has refreshed today, another course with its own cache draws that
                            // cache without fetching.
                            if (!prefs.getString("courseDataSeed", "").equals(currentDate)) {
                                prefs.edit().putString("courseDataSeed", currentDate).apply();
                                fetchDietList();
                            } else {
                                loadCachedDietList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Offline at this point shows the retry dialog instead of any cached list.
                createNoConnectionDialog(context).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the cached JSON for the current key and appends one DietItem and row pair per plan
     * before drawing. Without a selected course and with no shared cache it only logs; with a
     * selected course whose per-course cache is empty it returns without touching the progress
     * bar.
     */
    public void loadCachedDietList() {
        if (prefs.getString("currentCourseId", "").equals("") && prefs.getString("dietListJson", "").equals("")) {
            Log.d("dietitem", " empty ");
        } else {
            try {
                JSONObject dietListObject ;
                if(!prefs.getString("currentCourseId", "").equals("")) {
                    if(prefs.getString("dietListJson_"+prefs.getString("currentCourseId", ""), "").equals("")){
                        return;
                    }
                    dietListObject = new JSONObject(prefs.getString("dietListJson_"+prefs.getString("currentCourseId", ""), ""));
                }else {
                    dietListObject = new JSONObject(prefs.getString("dietListJson", ""));
                }
                // Unparsable JSON or a missing home.plans throws before any item is added, landing
                // in the outer catch with the progress bar still visible.
                JSONArray plansJsonArray = dietListObject.getJSONObject("home").getJSONArray("plans");
                for (int a = 0; a < plansJsonArray.length(); a++) {
                    ArrayList<String> goals = new ArrayList<>();
                    String name = "";
                    if (plansJsonArray.getJSONObject(a).has("name")) {
                        name = plansJsonArray.getJSONObject(a).getString("name");
                    }

                    String appPackageName = "";
                    if (plansJsonArray.getJSONObject(a).has("package_name")) {
                        appPackageName = plansJsonArray.getJSONObject(a).getString("package_name");
                    }

                    String image = "";
                    if (plansJsonArray.getJSONObject(a).has("coverImage")) {
                        image = plansJsonArray.getJSONObject(a).getString("coverImage");
                    }
                    String description = "";
                    if (plansJsonArray.getJSONObject(a).has("description")) {
                        description = plansJsonArray.getJSONObject(a).getString("description");
                    }
                    String date = "";
                    if (plansJsonArray.getJSONObject(a).has("description")) {
                        date = plansJsonArray.getJSONObject(a).getString("description");
                    }
                    String quote = "";
                    if (plansJsonArray.getJSONObject(a).has("quote")) {
                        quote = plansJsonArray.getJSONObject(a).getString("quote");
                    }
                    if (plansJsonArray.getJSONObject(a).has("goals")) {
                        JSONArray goalsJsonArray = plansJsonArray.getJSONObject(a).getJSONArray("goals");
                        for (int b = 0; b < goalsJsonArray.length(); b++) {
                            try {
                                goals.add(b, goalsJsonArray.getString(b));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    String badge = "";
                    try {
                        // Same one-in-three trending draw as the reply handler; only a missing
                        // string resource is caught here, so other exceptions end the whole parse
                        // in the outer catch.
                        int levelVal = new Random().nextInt(6);
                        switch (levelVal) {
                            case 1:
                                badge = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                badge = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                badge = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                badge = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                badge = getContext().getResources().getString(R.string.trending);
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                    viewTypes.add("newDietData");
                    viewPositions.add(a);
                    this.items.add(a, new DietItem(name, appPackageName, image, description, badge, date, quote, goals, plansJsonArray.getJSONObject(a).toString()));
                }

                progressBar.setVisibility(View.GONE);
                showItems(this.items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds the layout manager and adapter on every call, giving the adapter the given items
     * together with the live viewTypes and viewPositions lists, the current ad, apiClient, the
     * visible course names and package names, and this fragment.
     */
    public void showItems(ArrayList<DietItem> items) {
        // Keeps up to 20 off-screen rows bound for reuse without rebinding, and enables the view's
        // drawing cache at high quality.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        RecyclerView.Adapter adapter;
        if (isPhone) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // interstitialAd is null here if the ad has not loaded yet; onAdLoaded supplies it to
            // this adapter later.
            DietListAdapter listAdapter = new DietListAdapter(getActivity(), getActivity(), items, interstitialAd, apiClient, getVisibleCourseNames(), getVisiblePackageNames(), this, viewTypes, viewPositions);
            adapter = listAdapter;
            this.listAdapter = listAdapter;
        } else {
            // Two columns on non-phone screens; the span lookup below lets the first row stretch
            // across both.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 is the coursesSelect header row, which takes both columns; each
                    // plan row takes one, so plans sit two to a line.
                    switch (position) {
                        case 0:
                            return 2;
                        default:
                            return 1;
                    }
                }
            });

            recyclerView.setLayoutManager(layoutManager);
            // The grid adapter takes the same arguments as the list adapter.
            DietGridAdapter gridAdapter = new DietGridAdapter(getActivity(), getActivity(), items, interstitialAd, apiClient, getVisibleCourseNames(), getVisiblePackageNames(), this, viewTypes, viewPositions);
            adapter = gridAdapter;
            this.gridAdapter = gridAdapter;
        }
        // Setting the new adapter makes the RecyclerView drop its old rows and bind from the
        // current lists.
        recyclerView.setAdapter(adapter);
    }


    /**
     * Only refreshes isPhone; the current adapter stays in place until the next showItems call,
     * which then picks list or grid from the new value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
