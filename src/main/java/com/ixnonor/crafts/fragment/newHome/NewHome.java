/*
 * Shows the home screen as a bundled HTML page in a WebView, with a floating voice button and an
 * assistant image laid over it. onViewCreated colors the status bar and picks the assistant image
 * view by package name. It wires both buttons to analytics events and activity launches, then
 * calls setupHomeContent, which loads the page only when a network is reported and otherwise shows
 * a retry or cancel dialog. setupWebView builds the page URL from the ApiClient query, night mode
 * and saved preferences, then starts fetchRandomCategory to store a random category. The prefs
 * field set in onViewCreated is read later by the click handlers, the scroll listener and
 * setupWebView, so it must be assigned before they run.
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
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import comics.toon.superheros.daily.R;

import cz.msebera.android.httpclient.Header;

import helper.ApiClient;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import web.HomeWebViewClient;

public class NewHome extends Fragment {
    /**
     * Assigned only in setupWebView, either from the hosting MainActivity or newly built, so it is
     * null until the page has been set up; fetchRandomCategory reads it.
     */
    ApiClient apiClient;
    WebView webView;
    HomeWebViewClient webClient;
    ImageView assistantImageView;

    /**
     * Assigned in onViewCreated; the scroll listener hides it on a downward scroll and shows it
     * again on an upward scroll.
     */
    public FloatingActionButton voiceFab;


    /**
     * Base address of the bundled page; setupWebView resets it to this value before appending
     * query parts, so a second setup does not stack parameters.
     */
    String homeUrl="file:///android_asset/onboarding/newhome.html";

    /**
     * Private SharedPreferences file named after the package; null until onViewCreated assigns it.
     */
    SharedPreferences prefs = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_new_home, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // for statusbar
        Window window = this.getActivity().getWindow();
        // setStatusBarColor on the next line only takes effect while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);


        // get prefs
        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        // Nested ternaries choose among four layout ids by exact package name; for example
        // "beauty.skin.care.app" selects assistantImageViewBeauty, and any unlisted package falls
        // back to assistantImageView.
        assistantImageView = (ImageView) view.findViewById(this.getActivity().getPackageName().equals("com.ixnonor.hairstyles")? R.id.assistantImageViewHair: this.getActivity().getPackageName().equals("beauty.skin.care.app")? R.id.assistantImageViewBeauty:this.getActivity().getPackageName().equals("learn.all.anime.drawing")?R.id.assistantImageViewAnime:R.id.assistantImageView);

        // show assistantImg on saved prefs
        try{
            // The hairstyles and beauty packages show the image here regardless of the flag; other
            // packages show it only when showAssistant was saved as true, and it stays hidden when
            // nothing was saved.
            if(prefs.getBoolean("showAssistant",false)  || this.getActivity().getPackageName().equals("com.ixnonor.hairstyles") || this.getActivity().getPackageName().equals("beauty.skin.care.app")) {
                assistantImageView.setVisibility(View.VISIBLE);
            }else{
                assistantImageView.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        // Routes the tap by package name: the anime package opens AnimeGeneratorActivity, the
        // hairstyles and beauty packages open NewAIActivity, and every other package goes through
        // openAssistant and its network check.
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(NewHome.this.getActivity().getPackageName().equals("learn.all.anime.drawing")){

                    // Analytics and launch sit in separate try blocks, so a failure while logging
                    // does not stop the activity from starting.
                    try {
                        Bundle params = new Bundle();
                        // languageset falls back to "en" when no language was saved.
                        params.putString("language", prefs.getString("languageset", "en"));

                        // Obtain the FirebaseAnalytics instance.
                        FirebaseAnalytics.getInstance(requireActivity())
                                .logEvent("AnimeGeneratorAssistantOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try{
                        Intent intent = new Intent(
                                NewHome.this.getActivity(), AnimeGeneratorActivity.class);
                        NewHome.this.getActivity().startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else if(NewHome.this.getActivity().getPackageName().equals("com.ixnonor.hairstyles") || NewHome.this.getActivity().getPackageName().equals("beauty.skin.care.app")){

                    try {
                        Bundle params = new Bundle();
                        params.putString("language", prefs.getString("languageset", "en"));

                        // Obtain the FirebaseAnalytics instance.
                        FirebaseAnalytics.getInstance(requireActivity())
                                .logEvent("SparkleAssistantOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try{
                        Intent intent = new Intent(
                                requireActivity(), NewAIActivity.class);
                        // Boolean extra under the key openAIPage, passed along for the launched
                        // activity to read.
                        intent.putExtra("openAIPage",true);
                        NewHome.this.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    try{
                        openAssistant(NewHome.this.getActivity());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });


        // The whole button setup is wrapped so that a missing main_fab_voice view only skips the
        // button: voiceFab stays null and setupHomeContent below still runs.
        try{
            voiceFab = (FloatingActionButton) view.findViewById(R.id.main_fab_voice);
            // Any package name that contains "kids" anywhere hides the button from the start; the
            // scroll listener can still show it again on an upward scroll.
            if(this.getActivity().getPackageName().contains("kids")){
                voiceFab.hide();
            }else{
                voiceFab.show();
            }

            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // send analytics

                    try {
                        Bundle params = new Bundle();
                        // Reads the preferences file again through getContext instead of the prefs
                        // field; it is the same file, keyed by package name.
                        params.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        params.putString("app_id", getContext().getPackageName());
                        // Obtain the FirebaseAnalytics instance.
                        FirebaseAnalytics.getInstance(getContext())
                                .logEvent("searchButtonClickHome", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try{
                        Intent moreComicIntent = new Intent(
                                NewHome.this.getActivity(), SecondMainActivity.class);
                        moreComicIntent.putExtra("searchFragment", true);

                        NewHome.this.getActivity().startActivity(moreComicIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

        // Runs last so that prefs, the assistant image and the voice button already exist when the
        // scroll listener installed by setupWebView starts touching them.
        setupHomeContent(getContext(),view);
    }

    /**
     * Requests url asynchronously through apiClient and, on success, picks one element of the
     * returned JSON array and saves its category string under randomCategory. Code in this class
     * only stores the value and never reads it back.
     */
    void fetchRandomCategory(String url){
        try {
            apiClient.httpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        SharedPreferences prefs = NewHome.this.getActivity().getSharedPreferences(NewHome.this.getActivity().getPackageName(), Context.MODE_PRIVATE);

                        // Decoded with the platform default charset; the body must be a JSON array
                        // of objects with a category field, otherwise the outer catch skips
                        // saving.
                        String res = new String(responseBody);
                        JSONArray json = new JSONArray(res);

                        try {
                            // Generate a random index within the length of the array
                            int randomIndex = new Random().nextInt(json.length());

                            // Retrieve the random object and its "category" field
                            JSONObject randomObject = json.getJSONObject(randomIndex);
                            String category = randomObject.getString("category");

                            // Use the category as needed
                            prefs.edit().putString("randomCategory", category).apply();
                        } catch (Exception e) {
                            // Fall back to the first object's "category" field
                            JSONObject randomObject = json.getJSONObject(0);
                            String category = randomObject.getString("category");
                            prefs.edit().putString("randomCategory", category).apply();

                            e.printStackTrace();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                // Failures are ignored, so a previously stored randomCategory stays in place.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Returns false only when there is no active network or it is not connected; if the check
     * itself throws, it returns true, so callers go ahead as if online.
     */
    public boolean isNetworkConnected(Context context) { // checks if the internet connection is there or not
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }

    /**
     * When online, opens OnBoardingMainActivity with fromCardView set to "fromRemyAssistant";
     * otherwise shows the retry dialog, whose Retry button repeats the same check and launch.
     */
    public void openAssistant(Context cont) {

        try {
            if (isNetworkConnected(cont)) { // check if the internet connection is there or not
                try{
                    Intent intent = new Intent(
                            NewHome.this.getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");

                    NewHome.this.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                    createNoInternetDialog(cont).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog but does not show it, and returns null if building throws. Retry re-checks
     * the network and either launches the assistant or builds and shows a fresh copy of this
     * dialog, so the user loops until online or until Cancel.
     */
    private AlertDialog createNoInternetDialog(Context cont) {
        AlertDialog ad = null;
        try{
            // setCancelable(false) blocks dismissal by the back button or an outside tap, so the
            // two buttons are the only way out.
            ad = new AlertDialog.Builder(cont) // create for no internet connection, either retry or cancel
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    try {
                                        if (isNetworkConnected(cont)) {
                                            try{
                                                Intent intent = new Intent(
                                                        NewHome.this.getActivity(), OnBoardingMainActivity.class);
                                                intent.putExtra("fromCardView", "fromRemyAssistant");

                                                NewHome.this.startActivity(intent);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        } else {
                                            createNoInternetDialog(cont).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    try {


                                        // Cancel only closes the dialog; the assistant is not
                                        // opened.
                                        dialog
                                                .dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .create();
        }catch (Exception e){
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * Entry point for loading the page; when offline it shows the web-specific dialog instead, so
     * setupWebView runs only once a network check passes.
     */
    public void setupHomeContent(Context cont, View view) {
        try {
            if (isNetworkConnected(cont)) { // check if the internet connection is there or not
                setupWebView(view);
            } else {
                createWebNoInternetDialog(cont,view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same retry loop as createNoInternetDialog, but Retry calls setupWebView for the given root
     * view, and Cancel moves away from this screen.
     */
    private AlertDialog createWebNoInternetDialog(Context cont,View view) {
        AlertDialog ad = null;
        try{
            ad = new AlertDialog.Builder(cont) // create for no internet connection, either retry or cancel
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                    try {
                                        if (isNetworkConnected(cont)) {
                                            setupWebView(view);
                                        } else {
                                            createWebNoInternetDialog(cont,view).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    try {


                                        // After dismissing, Cancel navigates the host's
                                        // navController to newTrackHomeFragment and selects that
                                        // item in the nav_view_keto bottom bar so the bar matches
                                        // the screen. The cast requires MainActivity as host;
                                        // otherwise the inner catch skips navigation.
                                        dialog
                                                .dismiss();
                                        try{
                                            ((MainActivity)NewHome.this.getActivity()).navController.navigate(R.id.newTrackHomeFragment,null);
                                            BottomNavigationView navView = (BottomNavigationView) NewHome.this.getActivity().findViewById(R.id.nav_view_keto);
                                            navView.setSelectedItemId(R.id.newTrackHomeFragment);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .create();
        }catch (Exception e){
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * Order of work: find the WebView, install the scroll listener, resolve apiClient, build
     * homeUrl, configure settings, load the page, then start the category fetch. The analytics
     * block sits outside the main try, so newHomeopened is logged even when setup throws.
     */
    private void setupWebView(View root) {
        try {
            webView = (WebView) root.findViewById(R.id.newHome_webView);

            try {
                webView.setOnScrollChangeListener(
                        new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                // on scroll down
                                if (scrollY > oldScrollY) {
                                    try {
                                        // voiceFab stays null when its lookup in onViewCreated
                                        // failed, so it is checked before each use.
                                        if (voiceFab != null) {
                                            voiceFab.hide();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // The image is animated and hidden only while it is
                                        // visible, so a run of downward scroll events plays the
                                        // animation once rather than restarting it.
                                        if (assistantImageView.getVisibility() == View.VISIBLE) {
                                            Animation bottomUp = AnimationUtils.loadAnimation(getContext(),
                                                    R.anim.push_down_out);

                                            assistantImageView.startAnimation(bottomUp);
                                            try {
                                                assistantImageView.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // on scroll up
                                else if (scrollY < oldScrollY) {

                                    try {
                                        if (voiceFab != null) {
                                            voiceFab.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Scrolling up restores the image under the same rule used
                                        // in onViewCreated, so a package without showAssistant
                                        // keeps it hidden.
                                        if (prefs.getBoolean("showAssistant", false) || NewHome.this.getActivity().getPackageName().equals("com.ixnonor.hairstyles") || NewHome.this.getActivity().getPackageName().equals("beauty.skin.care.app")) {
                                            assistantImageView.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }

            try{
                // A host that is not MainActivity throws ClassCastException, and a null apiClient
                // also ends up here. Both cases get a fresh ApiClient.
                apiClient = ((MainActivity) this.getActivity()).apiClient;
                if(apiClient == null){
                    apiClient = new ApiClient(this.getActivity(),null,null);
                }
            }catch(Exception e){
                apiClient = new ApiClient(this.getActivity(),null,null);
            }

            // Reset before appending, so a call from the Retry button starts again from the bare
            // address.
            homeUrl="file:///android_asset/onboarding/newhome.html";
            // Every later addition begins with "&" and is appended after whatever appQuery
            // returns.
            homeUrl+=apiClient.appQuery(this.getActivity());

            try{
                // Masking uiMode isolates the night bits; only UI_MODE_NIGHT_YES appends "&dark",
                // while NIGHT_NO and NIGHT_UNDEFINED leave the URL unchanged.
                int darkModeFlags =
                        this.getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK;

                if(darkModeFlags==Configuration.UI_MODE_NIGHT_YES){
                    homeUrl+="&dark";
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // The client receives the activity twice plus the prefs field, and is installed on the
            // WebView after loadUrl below.
            webClient = new HomeWebViewClient(this.getActivity(),this.getActivity(), prefs);

            WebSettings webSettings = webView.getSettings();
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true); // Enable JavaScript
                webSettings.setLoadsImagesAutomatically(true);
                // This cache mode is overwritten by the forceReload block next; each branch there,
                // including the catch, sets a mode again.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // forceReload is a static flag on MainActivity. When set, this load uses
                // LOAD_DEFAULT, which follows normal HTTP caching, and the flag is cleared, so
                // only one setup skips the stale-cache-first LOAD_CACHE_ELSE_NETWORK mode.
                if (MainActivity.forceReload) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    MainActivity.forceReload = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }catch(Exception e){
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            // showHomeCardAnimation defaults to false, so "&showanimation" is added only after
            // something has saved it as true.
            if(prefs.getBoolean("showHomeCardAnimation",false)){
                homeUrl+="&showanimation";
            }

            Log.d("newhomeopens", "url: "+homeUrl);
            // prefsPlan is appended as stored and only when it is non-blank after trimming; for
            // example, a saved "abc" turns the URL's tail into "&prefs=abc".
            if(!prefs.getString("prefsPlan", "").trim().equals("")) {
                homeUrl += "&prefs=" + prefs.getString("prefsPlan", "");
            }

            Log.d("prefsplan", "url: "+prefs.getString("prefsPlan", ""));

            Log.d("newhomeopens", "url: "+homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webClient);

            // apiClient must be assigned before this call, since fetchRandomCategory uses it without
            // a null check. This runs only after apiClient is set above.
            fetchRandomCategory(getString(R.string.homeurl)+"?versionCode="+ApiClient.versionCode+apiClient.courseQuery(this.getActivity())); // fetch random category

        } catch (Exception e) {
            e.printStackTrace();
        }


        // send analytics

        try {
            // Logged on every setupWebView call, which includes each Retry that finds a network.
            Bundle params = new Bundle();
            params.putString("language", this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics.getInstance(this.getActivity())
                    .logEvent("newHomeopened", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
