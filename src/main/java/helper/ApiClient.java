package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import comics.toon.superheros.daily.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's central helper: the app's parameters for the servers' urls, the HTTP client, analytics
 * events, the state the screens share (premium, prices, country, version) and the saved favourites.
 */
public class ApiClient {
    public static boolean premium;
    public static String country = "";
    public static int topicId, versionCode;
    public static String defaultTitle = "", premiumProductId = "", monthlyPrice = "", priceMacro = "";
    private static Tracker tracker;
    private static FirebaseAnalytics analytics;

    public String version = "";
    /** This helper's background work (init opens the database on it); stopped with shutdown(). */
    public final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });
    public final FavoritesDatabase database;
    private final Context context;
    private final AsyncHttpClient client = new AsyncHttpClient();

    /** The tracker and analytics, where given, are the ones logEvent sends to. */
    public ApiClient(Context context, Tracker tracker, FirebaseAnalytics analytics) {
        this.context = context.getApplicationContext();
        this.database = new FavoritesDatabase(this.context);
        if (tracker != null) ApiClient.tracker = tracker;
        if (analytics != null) ApiClient.analytics = analytics;
    }

    /** Loads the saved state and the app's version into the shared fields. */
    public void init() {
        SharedPreferences prefs = prefs(context);
        premium = prefs.getBoolean("premiumapp", false);
        premiumProductId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");
        monthlyPrice = prefs.getString("monthlyPrice", "");
        priceMacro = prefs.getString("price_macro", "");
        country = country(context);
        defaultTitle = context.getString(R.string.app_name);
        PackageInfo info = packageInfo(context);
        version = info.versionName;
        versionCode = info.versionCode;
        topicId = versionCode; // the messaging topic of this version's users
        worker.execute(database::getWritableDatabase);
    }

    /** The app's parameters as a query string: "?appname=…&versionCode=…&language=…&country=…&premium=…". */
    public String appQuery(Context c) {
        return "?" + params(c);
    }

    /** The same parameters to append to a url that has a query: "&appname=…". */
    public String courseQuery(Context c) {
        return "&" + params(c);
    }

    public AsyncHttpClient httpClient() {
        return client;
    }

    /** A Google Analytics event (category, action, label, non-interaction) also logged to Firebase. */
    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        if (tracker != null) {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "event");
            hit.put("&ec", category);
            hit.put("&ea", action);
            hit.put("&el", label);
            if (nonInteraction) hit.put("&ni", "1");
            tracker.send(hit);
        }
        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("label", label);
            analytics.logEvent(category.replaceAll("\\W", "_"), params);
        }
    }

    /** Whether a network is connected; onError is the answer when the check itself fails. */
    public static boolean isNetworkAvailable(Context c, boolean onError) {
        try {
            NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return onError;
        }
    }

    private static String params(Context c) {
        SharedPreferences prefs = prefs(c);
        return "appname=" + encode(c.getPackageName())
                + "&versionCode=" + packageInfo(c).versionCode
                + "&language=" + encode(prefs.getString("languageset", "en"))
                + "&country=" + encode(country.isEmpty() ? country(c) : country)
                + "&premium=" + prefs.getBoolean("premiumapp", false);
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

    private static PackageInfo packageInfo(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SIM's country, else the locale's, in lower case. */
    private static String country(Context c) {
        TelephonyManager telephony = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String sim = telephony == null ? null : telephony.getSimCountryIso();
        return (sim == null || sim.isEmpty() ? Locale.getDefault().getCountry() : sim).toLowerCase(Locale.ROOT);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
