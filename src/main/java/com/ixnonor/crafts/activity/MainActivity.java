/*
 * Hosts the main navigation screen and runs most start-up work. onCreate applies the premium theme
 * and the saved language, checks for an in-app update, reconciles purchase flags and schedules
 * reminder work. It then picks one of several bottom-bar or drawer menus by package name and
 * purchase state, routes any deep link, and may open a premium offer or a remote splash dialog.
 * State is shared through the package-named SharedPreferences and static fields on ApiClient
 * (premium flag, product id, prices), which billing callbacks update once the client has
 * connected. Static fields such as adCounter, interstitialTurn, splashShown and adLoaded keep
 * their values across MainActivity instances in the same process. Nearly every step has its own
 * try/catch, so a failing step is logged and skipped while the rest of the method continues.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocaleManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.fragment.NavHostFragment;

import billing.PurchaseFlow;

import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.OneTimeCallbacks;
import com.aravind.onetimepurchase.OneTimeManager;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.others.FavoriteItem;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;

import comics.toon.superheros.daily.R;

import cz.msebera.android.httpclient.Header;

import dialogs.StreakDialog;

import helper.ApiClient;
import helper.UrlPatterns;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import localization.LocaleWrapper;

import com.google.android.gms.ads.LoadAdError;

import org.json.JSONArray;
import org.json.JSONObject;

import state.AppState;

import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import com.facebook.appevents.AppEventsLogger;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

/**
 * Registered as the billing client's purchase listener through setListener(this) in onCreate, so
 * the results of every purchase flow started from this activity arrive in onPurchasesUpdated and
 * then handlePurchase.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Request code passed to both immediate update flows; onActivityResult hands every result,
     * including this one, straight to super without inspecting it.
     */
    private static final int REQUEST_CODE_UPDATE = 167;
    /**
     * Static, so it keeps its value for the whole process: it starts true, is forced back to true
     * by any of three one-time-offer intent extras, and is set to false at the end of the offer
     * step once "introductoryshow" is stored as true.
     */
    public static boolean showOneTimePromo = true;
    /**
     * Written by openArticle and openVideoList from adCounter: false when the counter is a
     * multiple of 3, true otherwise (and, in openArticle, always true for a pushed article). This
     * class only writes it.
     */
    public static boolean interstitialTurn;
    /**
     * While true, showAdThenOpen skips the interstitial and opens the list at once; this class
     * changes it only through setFirstAdShown.
     */
    private static boolean firstAdShown;
    /**
     * Static guard for loadInterstitialAd: a new load is requested only while it is false. The
     * load callback sets it true on success and false on failure, and every MainActivity instance
     * in the process sees the same value.
     */
    private static boolean adLoaded;
    /**
     * Rotation counter for the interstitial turn, starting at 2 and incremented on every article
     * or video-list open. With the modulo-3 test the first open sees 2 (turn true), the second 3
     * (turn false), then 4 and 5 (true) and 6 (false), so every third open has no turn.
     */
    public static int adCounter = 2;
    /**
     * Static, so SplashTask is started at most once per process, even when MainActivity is
     * recreated or started again by a deep link.
     */
    static boolean splashShown;
    /** One-shot "load fresh" flags: the next home, aerobics or baby-led page load skips the cache. */
    public static boolean forceReload, loadFreshContent, clearCacheOnLoad;

    /**
     * Accessor used by SplashTask's image callback to read the drawer menu when deciding whether
     * the splash may be shown.
     */
    static NavigationView getNavigationView(MainActivity activity) {
        return activity.navigationView;
    }

    /**
     * True between onPause and the next onResume; SplashTask shows its dialog only while this is
     * false, so an image that finishes loading in the background does not pop a dialog.
     */
    static boolean isActivityPaused(MainActivity activity) {
        return activity.isPaused;
    }

    /**
     * Stores the loaded interstitial, or null after a failed load; showAdThenOpen treats null as
     * "no ad" and opens the list directly.
     */
    static void setInterstitialAd(MainActivity activity, com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        activity.interstitialAd = ad;
    }

    /**
     * Called from the billing setup callback once the connection reports success, to restore
     * earlier one-time purchases.
     */
    static void queryPurchases(MainActivity activity) {
        activity.queryInAppPurchases();
    }

    /**
     * Static setter used by the interstitial load callback; the value is shared by all instances.
     */
    static void setAdLoaded(boolean loaded) {
        adLoaded = loaded;
    }

    /**
     * Static setter; while firstAdShown is true no interstitial is shown by showAdThenOpen.
     */
    static void setFirstAdShown(boolean shown) {
        firstAdShown = shown;
    }

    /**
     * Holds the latest runnable posted to a Handler by openArticle, openVideoList or
     * onBackPressed; each call overwrites the field and no code here removes a pending post.
     */
    Runnable delayedAction;
    public boolean launchFlagT = true, launchFlagU = true, pending = false;
    /**
     * Found in onCreate from the main_content_fragment host. Back handling, deep-link routing and
     * the custom menu listeners navigate through it, so a failed lookup leaves it null and those
     * navigate calls throw into their own catches.
     */
    public NavController navController;
    /**
     * Built by SplashTask once the remote splash data has arrived; shown only after its image
     * loads, and dismissed by onPause if it is showing then.
     */
    public Dialog splashDialog;
    public ArrayList<String> tags = new ArrayList<>();
    /**
     * Created in onCreate after the billing connection has been requested, and only if still null;
     * language, course and splash requests use its query builders and HTTP client, and onDestroy
     * shuts down its worker.
     */
    public ApiClient apiClient = null;
    public JsonObject remoteConfig = null;
    /**
     * Filled from the "link" intent extra in onCreate. Empty means no deep link, which is one of
     * the conditions for the full-app offer or the splash dialog near the end of onCreate; it is
     * also checked for "/PageArticle" before opening onboarding.
     */
    public String deepLink = "";
    /**
     * Assigned part-way through onCreate. Steps before that point call getSharedPreferences
     * directly; billing, network and dialog callbacks that run later use this field.
     */
    SharedPreferences prefs;
    /**
     * unlimitedFlag is set by SplashTask from the chosen splash's "unlimited" value, and "true"
     * lets an already-clicked message show again; packageNameValue is set from getPackageName in
     * onCreate.
     */
    String unlimitedFlag = "false", packageNameValue = "";
    /**
     * Set to true in onDestroy.
     */
    boolean destroyed = false;
    String valueI = "", valueJ = "", valueK = "", valueL = "", valueM = "", valueN = "", valueO = "0";
    /**
     * Read from the is_phone boolean resource in onCreate, onResume and onConfigurationChanged.
     * True means the bottom bar is the visible menu and false means the side drawer, and every
     * menu edit in onCreate chooses its target by this value.
     */
    boolean isPhone = true;
    /**
     * Passed to acknowledgePurchase in handlePurchase; its callback receives the billing result
     * and takes no action on it.
     */
    com.android.billingclient.api.AcknowledgePurchaseResponseListener purchaseListener = new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {

        }
    };
    /**
     * Created only when the stored updateVersionCode differs from the installed version code;
     * onResume checks for a developer-triggered update only when this is non-null.
     */
    com.google.android.play.core.appupdate.AppUpdateManager updateManager = null;
    /**
     * Set by the first back press on the home destination. It is never reset, so later back
     * presses on home skip the posted-dialog branch and reach the branch that shows the exit
     * dialog directly.
     */
    boolean exitAttempted = false;
    /**
     * Points at whichever bottom bar onCreate chose and made visible; the other bars remain in the
     * layout, hidden.
     */
    BottomNavigationView bottomNavigationView;
    /**
     * Assigned only by the load callback through setInterstitialAd; null until an ad has loaded or
     * after a failed load.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private FirebaseAnalytics firebaseAnalytics;
    private DrawerLayout drawerLayout;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Drawer counterpart of bottomNavigationView, chosen by the same rules; back handling, deep
     * links and the splash check read selections from both, because only one of the two is visible
     * on a given device.
     */
    private NavigationView navigationView;
    /**
     * Built in onCreate with this activity as the purchase listener; queryPremiumPrice checks it
     * for null before querying.
     */
    private com.android.billingclient.api.BillingClient billingClient = null;
    /**
     * Set in onPause and cleared in onResume before super.onResume; read through isActivityPaused.
     */
    private boolean isPaused = false;
    /**
     * Registered as a field initialiser because activity result launchers must be registered
     * before the activity reaches the started state.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), isGranted -> isGranted.booleanValue());

    // Schedules the new-premium reminder once, for the next 10:00.
    private void scheduleNewPremiumNotify() {
        // Today's date at 10:00:00; milliseconds keep the current value.
        Calendar desiredTimeCalendar = Calendar.getInstance();
        desiredTimeCalendar.set(Calendar.HOUR_OF_DAY, 10);
        desiredTimeCalendar.set(Calendar.MINUTE, 0);
        desiredTimeCalendar.set(Calendar.SECOND, 0);

        // The same 10:00 one day later, used when today's 10:00 has already passed.
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 10);
        tomorrowCalendar.set(Calendar.MINUTE, 0);
        tomorrowCalendar.set(Calendar.SECOND, 0);
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);

        // Chooses today or tomorrow. Example: at 09:15 the difference to today's 10:00 is
        // positive, so the trigger is today, 45 minutes away; at 11:00 it is negative and
        // tomorrow's 10:00 is used, 23 hours away.
        long triggerTime = (desiredTimeCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() <= 0)
                ? tomorrowCalendar.getTimeInMillis()
                : desiredTimeCalendar.getTimeInMillis();

        // toMinutes truncates, so a delay of 44 minutes 59 seconds becomes 44 minutes and the work
        // can start up to a minute before 10:00.
        long initialDelayInMinutes = TimeUnit.MILLISECONDS.toMinutes(triggerTime - Calendar.getInstance().getTimeInMillis());

        // The flag defaults to true and is cleared before the request is enqueued, so only the
        // first call ever enqueues, even if enqueue itself then fails.
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("newPremiumNotify", true)) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("newPremiumNotify", false).apply();

            // One-off request with no constraints, tagged "newPremiumNotify" so the pending work
            // can be queried or cancelled by tag.
            OneTimeWorkRequest notificationWorkRequest = new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class)
                    .setInitialDelay(initialDelayInMinutes, TimeUnit.MINUTES)
                    .setConstraints(androidx.work.Constraints.NONE)
                    .addTag("newPremiumNotify")
                    .build();

            // Plain enqueue rather than unique work; the preference flag above is what keeps this
            // to one request.
            androidx.work.WorkManager.getInstance(this).enqueue(notificationWorkRequest);
        }


    }

    /**
     * Opens a URL with whatever app handles ACTION_VIEW. A URL still containing the in-app scheme
     * is skipped without any feedback, since handleDeeplink rewrites that scheme before calling
     * here.
     */
    public static void openUrl(String url, Context context) {
        if (!url.contains("appscheme://app")) {
            try {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is required because the context may be an application context rather
                // than an activity.
                urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(urlIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues a periodic reminder on the first call only, guarded by the premiumNotifyEvening
     * flag; the first run comes about 2 days after the call and later runs about every 3 days.
     */
    private void schedulePremiumEvening() {
        try {
            // Default true; cleared before enqueuing so later starts never add a second periodic
            // request.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumNotifyEvening", true)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumNotifyEvening", false).apply();

                long repeatInterval = 3;
                TimeUnit repeatIntervalUnit = TimeUnit.DAYS;

                // WorkManager periodic work: interval 3 days, initial delay 2 days, no
                // constraints. Example: first call on day 0 gives runs near day 2, day 5, day 8
                // and so on, subject to the system's scheduling windows.
                PeriodicWorkRequest notificationWorkRequest = new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, repeatInterval, repeatIntervalUnit)
                        .setInitialDelay(2, TimeUnit.DAYS)
                        .setConstraints(androidx.work.Constraints.NONE)
                        .addTag("premiumNotifyEvening")
                        .build();

                // Plain enqueue, not unique work; each call that passes the flag would add another
                // periodic request.
                androidx.work.WorkManager.getInstance(this).enqueue(notificationWorkRequest);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends plain text to one app package, or through the system chooser when packageName is the
     * literal "share".
     */
    public static void shareToApp(Context appcontext, String packageName, String shareBody) {

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            try {
                // "share" opens a chooser titled "Share Lune"; any other value is treated as a
                // package name.
                if (packageName.equals("share")) {
                    appcontext.startActivity(Intent.createChooser(sendIntent, "Share Lune"));
                } else {
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // setPackage restricts the intent to that app; if it is not installed,
                    // startActivity throws ActivityNotFoundException, which is caught and logged,
                    // so nothing visible happens.
                    sendIntent.setPackage(packageName);
                    appcontext.startActivity(sendIntent);
                }
            } catch (ActivityNotFoundException ex) {
                // The inner catch handles the missing-app case; the outer catch covers everything
                // else, such as a null packageName.
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a share chooser with bluetooth first and messaging apps near the top.
    public static void shareChooser(Context appcontext, String shareBody) {

        // Under the existing ordering rule, builds one LabeledIntent per matching activity and
        // opens a chooser with the first as main target and the rest as initial intents.
        try {
            Resources res;
            res = appcontext.getResources();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            PackageManager pm = appcontext.getPackageManager();

            // Lists every activity that accepts ACTION_SEND with type text/plain; the loop below
            // turns each match into its own targeted intent.
            final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
            final List<LabeledIntent> intentList = new ArrayList<>();
            // Matches are processed in the order the package manager returns them, and that order
            // decides where messaging apps land in the list.
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);
                String packageName = info.activityInfo.packageName;
                // Packages whose names contain any of these three substrings are left out of the
                // chooser.
                if (packageName.contains("riatech") || packageName.contains("translate") || packageName.contains("nfc")) {
                    continue;
                }

                // A fresh intent per match, so extras set for one app do not leak into another.
                Intent intents = new Intent();
                // Targeting the exact component makes the chooser show one entry per activity,
                // even when one app exposes several share targets.
                intents.setComponent(new ComponentName(packageName, info.activityInfo.name));
                intents.setAction(Intent.ACTION_SEND);
                // Two social packages, matched by substring, get plain text only.
                if (packageName.contains("facebook") || packageName.contains("twitter")) {
                    intents.setType("text/plain");
                    intents.putExtra(Intent.EXTRA_TEXT, shareBody);

                } else if (packageName.contains("android.apps.inbox")
                        || packageName.contains("android.gm")) {

                    // Mail packages, matched by these substrings, get a fixed subject and the
                    // message/rfc822 type in addition to the text.
                    intents.setAction(Intent.ACTION_SEND);
                    intents.putExtra(Intent.EXTRA_TEXT, shareBody);
                    intents.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intents.setType("message/rfc822");

                } else {
                    try {
                        intents.setType("text/plain");
                    } catch (Exception e) {
                        intents.setType("text/plain");
                        e.printStackTrace();
                    }
                    intents.putExtra(Intent.EXTRA_TEXT, shareBody);
                }
                // Ordering is done by insertion index: bluetooth always goes to 0 and messaging
                // apps to 1. Example with matches bluetooth, A, messenger M1, messenger M2 in that
                // order: [bt], then [bt, A], then [bt, M1, A], then [bt, M2, M1, A], so later
                // messaging apps sit above earlier ones.
                if (packageName.contains("bluetooth")) {
                    intentList.add(0, new LabeledIntent(intents, packageName, info.loadLabel(pm), info.icon));
                } else if (intentList.size() > 0 && (packageName.contains("messaging")
                        || packageName.contains("whatsapp")
                        || packageName.contains("android.talk")
                        || packageName.contains("com.facebook.orca")
                        || packageName.contains("telegram.messenger")
                        || packageName.contains("com.bsb.hike")
                        || packageName.contains("viber.voip")
                        || packageName.contains("com.tencent.mm")
                        || packageName.contains("line.android")
                        || packageName.contains(".android.talk"))) {
                    // Index 1 is only used when the list is non-empty; a messaging app that is the
                    // very first match is appended instead.
                    intentList.add(1, new LabeledIntent(intents, packageName, info.loadLabel(pm), info.icon));
                } else {
                    // Everything else is appended in the order returned.
                    intentList.add(new LabeledIntent(intents, packageName, info.loadLabel(pm), info.icon));
                }
            }

            // The first entry becomes the chooser's main intent, so with bluetooth present it is
            // the main target. If nothing matched, get(0) throws and the outer catch means no
            // chooser appears.
            Intent openInChooser = Intent.createChooser(intentList.get(0), res.getString
                    (R.string.share_with_friends));
            // Removed so the main target is not offered twice among the initial intents.
            intentList.remove(0);
            // The remaining entries appear as extra targets in the chooser, in list order.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
            appcontext.startActivity(openInChooser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a short platform name to an index and then to a fixed package, calling shareToApp;
     * "all" (index 21) and any unknown name (index stays -1, default case) call shareChooser
     * instead. A null name makes the string switch throw, and the outer catch skips both the share
     * and the referral log.
     */
    public static void shareToPlatform(Context appcontext, String name, String shareBody) {

        try {
            // -1 marks a name that matched no case.
            int index = -1;
            switch (name) {
                case "whatsapp":
                    index = 0;
                    break;
                case "facebook":
                    index = 1;
                    break;
                case "instagram":
                    index = 2;
                    break;
                case "messenger":
                    index = 3;
                    break;
                case "line":
                    index = 4;
                    break;
                case "wechat":
                    index = 5;
                    break;
                case "telegram":
                    index = 6;
                    break;
                case "viber":
                    index = 7;
                    break;
                case "imo":
                    index = 8;
                    break;
                case "snapchat":
                    index = 9;
                    break;
                case "hangout":
                    index = 10;
                    break;
                case "skype":
                    index = 11;
                    break;
                case "BBM":
                    index = 12;
                    break;
                case "tumbler":
                    index = 13;
                    break;
                case "twitter":
                    index = 14;
                    break;
                case "kick":
                    index = 15;
                    break;
                case "pinterest":
                    index = 16;
                    break;
                case "vk":
                    index = 17;
                    break;
                case "flicker":
                    index = 18;
                    break;
                case "plus":
                    index = 19;
                    break;
                case "gmail":
                    index = 20;
                    break;
                case "all":
                    index = 21;
                    break;
            }
            // Each index is tied to one package; the two switches must be edited together to keep
            // names and packages paired.
            switch (index) {
                case 0:
                    shareToApp(appcontext, "com.whatsapp", shareBody);
                    break;
                case 1:
                    shareToApp(appcontext, "com.facebook.katana", shareBody);
                    break;
                case 2:
                    shareToApp(appcontext, "com.instagram.android", shareBody);
                    break;
                case 3:
                    shareToApp(appcontext, "com.facebook.orca", shareBody);
                    break;
                case 4:
                    shareToApp(appcontext, "jp.naver.line.android", shareBody);
                    break;
                case 5:
                    shareToApp(appcontext, "com.tencent.mm", shareBody);
                    break;
                case 6:
                    shareToApp(appcontext, "org.telegram.messenger", shareBody);
                    break;
                case 7:
                    shareToApp(appcontext, "com.viber.voip", shareBody);
                    break;
                case 8:
                    shareToApp(appcontext, "com.imo.android.imoim", shareBody);
                    break;
                case 9:
                    shareToApp(appcontext, "com.snapchat.android", shareBody);
                    break;
                case 10:
                    shareToApp(appcontext, "com.google.android.talk", shareBody);
                    break;
                case 11:
                    shareToApp(appcontext, "com.skype.raider", shareBody);
                    break;
                case 12:
                    shareToApp(appcontext, "com.bbm", shareBody);
                    break;
                case 13:
                    shareToApp(appcontext, "com.tumblr", shareBody);
                    break;
                case 14:
                    shareToApp(appcontext, "com.twitter.android", shareBody);
                    break;
                case 15:
                    shareToApp(appcontext, "kik.android", shareBody);
                    break;
                case 16:
                    shareToApp(appcontext, "com.pinterest", shareBody);
                    break;
                case 17:
                    shareToApp(appcontext, "com.vkontakte.android", shareBody);
                    break;
                case 18:
                    shareToApp(appcontext, "com.yahoo.mobile.client.android.flickr", shareBody);
                    break;
                case 19:
                    shareToApp(appcontext, "com.google.android.apps.plus", shareBody);
                    break;
                case 20:
                    shareToApp(appcontext, "com.google.android.gm", shareBody);
                    break;
                case 21:
                    shareChooser(appcontext, shareBody);
                    break;
                // Unknown names behave exactly like "all".
                default:
                    shareChooser(appcontext, shareBody);
                    break;
            }
            // Logged after the share attempt whatever its outcome; the name is logged as given,
            // including unknown ones.
            try {
                ApiClient.logEvent("Referral",
                        "User shared referal url",
                        name,
                        false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Schedules the streak reminder at most once per day.
    private void scheduleStreakNotify() {
        // With the existing once-per-day rule, the date string acts as a seed: a request is made
        // only when today's formatted date differs from the saved one.
        try {
            // The current local time, formatted just below.
            Date currentDate = Calendar.getInstance().getTime();

            // Locale-dependent dd-MMM-yyyy text used only as an equality key; the first run
            // compares against the default empty string and always passes.
            String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                    .format(currentDate);

            String previousSavedDate = getSharedPreferences(getPackageName(), MODE_PRIVATE)
                    .getString("streakNotifySeed", "");

            // Example: saved "04-Mar-2024"… any different day string passes, the same day string
            // does not, so the second app open on a day queues nothing.
            if (!previousSavedDate.equals(formattedDate)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE)
                        .edit()
                        .putString("streakNotifySeed", formattedDate)
                        .apply();

                // Fires 24 hours after the first open of each day, with no constraints.
                OneTimeWorkRequest notificationWorkRequest =
                        new OneTimeWorkRequest.Builder(WmStreakNotify.class)
                                .setInitialDelay(24, TimeUnit.HOURS)
                                .setConstraints(androidx.work.Constraints.NONE)
                                .addTag("StreakNotify")
                                .build();

                // Unique work with REPLACE: a newer day's request cancels one still pending, so at
                // most one streak reminder is queued and it always counts from the latest daily
                // first open.
                androidx.work.WorkManager.getInstance(this)
                        .enqueueUniqueWork("uniqueStreakNotify", ExistingWorkPolicy.REPLACE, notificationWorkRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores one-time purchases: every purchased item whose first product id contains "premium"
     * stores premiumapp and sets ApiClient.premium. Relies on prefs and billingClient already
     * being set; the call made before the client has connected is caught by the outer try.
     */
    private void queryInAppPurchases() {
        try {
            // Single-element array so the lambda can write to it; it is only ever set to true.
            boolean[] premiumOrSubscription = {false};
            // Only in-app (one-time) products are queried; subscriptions are not part of this
            // restore.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (billingResult, purchases) -> {
                        // An empty list, as returned when nothing was bought or the query failed,
                        // skips the loop entirely.
                        for (Purchase purchase : purchases) {
                            // Only the first product of each purchase is inspected.
                            String sku = (String) purchase.getProducts().get(0);
                            // State 1 is PURCHASED in the billing library; pending (2) and
                            // unspecified (0) purchases are ignored here.
                            if (purchase.getPurchaseState() == 1 &&
                                    (sku != null && !sku.isEmpty()) && sku.contains("premium")) {
                                try {
                                    premiumOrSubscription[0] = true;
                                    prefs.edit().putBoolean("premiumapp", premiumOrSubscription[0]).apply();
                                    // The welcome-back dialog only appears when premium was not
                                    // yet set in memory and "premiumrestart" is already true; it
                                    // rewrites that flag as true and offers a restart.
                                    if (!ApiClient.premium) {
                                        ApiClient.premium = true;
                                        // With the default false, a first restore sets premium
                                        // silently without any dialog.
                                        if (prefs.getBoolean("premiumrestart", false)) {
                                            try {
                                                prefs.edit().putBoolean("premiumrestart", true).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Cancelable dialog; only the OK button restarts, so
                                            // dismissing it leaves the current screens as they
                                            // are.
                                            AlertDialog theWelcomeDialog = new AlertDialog.Builder(this)
                                                    .setCancelable(true)
                                                    .setTitle(R.string.welcome_premium_back)
                                                    .setMessage(R.string.welcome_premium_message)
                                                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            try {
                                                                // Starts SplashScreen with target "none" and
                                                                // CLEAR_TOP plus NEW_TASK, after finishing this
                                                                // activity.
                                                                Intent dl = new Intent(MainActivity.this, SplashScreen.class);
                                                                dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                dl.putExtra("target", "none");
                                                                // finish() is called before startActivity; both
                                                                // still complete because finish only schedules
                                                                // teardown.
                                                                finish();
                                                                MainActivity.this.startActivity(dl);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                                    .create();
                                            theWelcomeDialog.show();
                                        }
                                    }
                                    // Set again here so the in-memory flag is true even when the
                                    // dialog branch was skipped.
                                    ApiClient.premium = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Logged once for every returned purchase, whether or not it was
                            // premium.
                            try {
                                ApiClient.logEvent("Premium user open the app",
                                        ApiClient.country,
                                        "PREMIUM",
                                        false);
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
     * Registers two notification channels on API 26 and above. Creating a channel whose id already
     * exists does not add a duplicate, so running this on every start keeps the set to two.
     */
    private void createNotificationChannels() {
        try {
            // Channels do not exist below API 26, so older versions skip both blocks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Tips and Suggestions";
                String description = "Weekely Tips";

                String CHANNEL_ID = "BeautyTips";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Separate try so a failure creating the first channel does not prevent the second.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Others";
                String description = "All other notifications";

                String CHANNEL_ID = "Others";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the language list for a fixed app id appended to language_url and stores the JSON
     * array under "aerobicLangs" only when it has more than one entry; failures leave any stored
     * value unchanged.
     */
    private void fetchAerobicLanguages() {
        try {
            // The id is a fixed string, not this app's package name, so every caller fetches the
            // same list.
            String finalUrl = getString(R.string.language_url) + "aerobics.workout.weightloss";

            Log.d("thelangval", "success url: " + finalUrl);

            apiClient.httpClient().get(this, finalUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decoded with the platform default charset.
                        String result = new String(responseBody);

                        Log.d("thelangval", "success val: " + result);

                        // A body that is not a JSON object throws and is logged; nothing is
                        // stored.
                        JSONObject json = new JSONObject(result);
                        if (json.has("languages")) {
                            JSONArray languagesArray = json.getJSONArray("languages");

                            // Example: ["en"] is not stored, while ["en","es"] is stored as its
                            // JSON text.
                            if (languagesArray.length() > 1) {
                                Log.d("thelangval", "success languages: " + languagesArray.toString());
                                prefs.edit().putString("aerobicLangs", languagesArray.toString()).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests this app's language list and, except for four listed packages, stores the whole
     * response as "appLanguages" and sets "multiplelanguages" when the list has more than one
     * entry. The flag is only ever set to true here.
     */
    private void fetchAppLanguages() {
        try {
            // appQuery appends this app's query parameters to the language URL.
            String finalUrl = getString(R.string.language_url) + getPackageName() + apiClient.appQuery(this);
            // Ion delivers the callback with an exception and a null result on failure, which the
            // null check below handles.
            com.koushikdutta.ion.builder.Builders.Any.B jsonRequest = com.koushikdutta.ion.Ion.with(this).load(finalUrl);
            jsonRequest.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try {
                        // The four listed packages never store languages from this response.
                        if (result != null && !getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts")
                                && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                            // Saved before parsing, so a response without "languages" still
                            // replaces the stored text before the parse below throws.
                            prefs.edit().putString("appLanguages", result.toString()).apply();

                            // Converted from the Gson object to org.json only to read the array.
                            JSONObject json = new JSONObject(result.toString());

                            JSONArray jsonArray = json.getJSONArray("languages");

                            // Example: two or more languages set the flag; one leaves it as it
                            // was.
                            if (jsonArray.length() > 1) {
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            }
                        }
                    } catch (Exception e2) {
                        try {
                            e2.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the base context in the saved language (default "en") before the activity reads any
     * resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        try {
            // Read from the package-named preferences through newBase, because this activity's own
            // preferences are not available before attachment.
            final String language = (newBase.getSharedPreferences(newBase.getPackageName(), MODE_PRIVATE).getString(
                    "languageset", "en"));
            // super.attachBaseContext is reached only through this try, after the wrap succeeds.
            Context localizedBase = LocaleWrapper.wrap(newBase, new Locale(language));
            super.attachBaseContext(localizedBase);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first configuration locale, or null if reading it throws; setAppLocale treats
     * null as "change nothing".
     */
    private Locale getConfigLocale(Configuration configuration) {
        try {
            return configuration.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Changes the app locale only when the current first locale differs from the target and its
     * language is English; any other device language is left alone. Example: device en_US with
     * target "es" switches to Spanish, while device fr_FR with target "es" does nothing.
     */
    public void setAppLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale configLocale = getConfigLocale(configuration);
            // Locale.equals compares language, country and variant, so en_US differs from plain
            // "en".
            if ((configLocale != null) && (!configLocale.equals(locale))) {
                String deviceLanguage = configLocale.getLanguage();
                String englishLanguage = new Locale("en").getLanguage();
                // Only the language part is compared with "en", so en_US and en_GB both count as
                // English.
                if (deviceLanguage.equals(englishLanguage)) {
                    // Locale.setDefault changes the default for the whole process, including date
                    // formatting used elsewhere in this class.
                    Locale.setDefault(locale);
                    // API 33 and above use the per-app LocaleManager setting; older versions
                    // update the resources configuration in place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        LocaleManager localeManager = (LocaleManager) context.getSystemService(Context.LOCALE_SERVICE);
                        if (localeManager != null) {
                            localeManager.setApplicationLocales(new LocaleList(locale));
                        }
                    } else {
                        // A copy of the configuration is changed so the original object is not
                        // modified directly.
                        Configuration newConfiguration = new Configuration(configuration);
                        newConfiguration.setLocales(new LocaleList(locale));
                        resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Normalises a link into the links.example form and dispatches on its path: referral, share,
     * category, article(s), purchase, premium, web-view or external URLs, review, feedback and
     * back. Anything else is opened with openUrl. A known prefix with nothing usable after it
     * throws, and the outer catch ends the call.
     */
    public void handleDeeplink(String link, String tag, Context context) {
        try {
            Log.d("shareitems", link + " -url " + tag);
            String url = link;
            String title = tag;
            if (link.contains("http://redirect.example/")) {
                url = url.replace("http://redirect.example/", "links.example/");
            }
            // The in-app scheme is rewritten to the same host, so both forms reach the same
            // branches.
            if (url.contains("appscheme://app")) {
                url = url.replace("appscheme://app", "links.example");
            }
            try {
                // A catdisplayname= parameter overrides the title with its URL-decoded value;
                // everything after the first occurrence is taken, including any later parameters.
                if (url.contains("catdisplayname=")) {
                    String[] mTitleSplitStrings = url.split("catdisplayname=");
                    if (mTitleSplitStrings.length > 1) {
                        String encodedTitle = mTitleSplitStrings[1];
                        // The one-argument decode uses the platform default charset; a malformed
                        // escape throws and leaves the title unchanged.
                        encodedTitle = URLDecoder.decode(encodedTitle);
                        title = encodedTitle;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every link is logged with the country before dispatch, whether or not a branch
            // handles it.
            try {
                ApiClient.logEvent("Deeplink",
                        url,
                        ApiClient.country,
                        false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // contains() tests run top to bottom and the first match wins. Similar names do not
            // collide: "openurl2/" does not contain "openurl/", "buypremium" does not contain
            // "/premium", and "articles" does not contain "article/".
            if (url.contains("links.example")) {
                if (url.contains("links.example/referralurl/")) {
                    // Splitting on UrlPatterns.referral leaves the target URL at index 1; fewer
                    // than two parts throws into the outer catch.
                    String mSplitString[] = UrlPatterns.referral.split(url);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String mUrl = mSplitString[1];
                        Intent i = new Intent(context, SecondMainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", mUrl);
                        try {
                            b.putString("title", context.getString(R.string.referFriendsTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // "#noparams" anywhere in the target turns off the params flag for the web
                        // view.
                        if (mSplitString[1].contains("#noparams"))
                            b.putBoolean("params", false);
                        else b.putBoolean("params", true);
                        b.putBoolean("referal", true);
                        // Overwrites the referral title put just above: the screen gets the passed
                        // or decoded title, or ApiClient.defaultTitle when that is null or empty.
                        b.putString("title", (title == null || title.isEmpty()) ? ApiClient.defaultTitle : title);
                        i.putExtra("args", b);
                        context.startActivity(i);
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("links.example/share/")) {
                    // Share links carry platform/text after the prefix.
                    String mSplitString[] = UrlPatterns.share.split(url);
                    if (mSplitString != null && mSplitString.length > 1) {
                        // Example: "links.example/share/all/Hello" leaves "all/Hello", which
                        // splits into "all" and "Hello"; with no slash after the platform there is
                        // one part and nothing happens.
                        String splitShare[] = mSplitString[1].split("/");
                        if (splitShare != null && splitShare.length > 1) {
                            String shareTo = splitShare[0];
                            // replace removes every "platform/" occurrence, not just the first;
                            // "all/Hello" becomes "Hello".
                            String shareItem = mSplitString[1].replace(shareTo + "/", "");
                            shareToPlatform(context, shareTo, shareItem);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("links.example/category/")) {
                    // Category links open the video list through the ad check, using the first
                    // path segment as both code and title.
                    String mSplitString[] = UrlPatterns.category.split(url);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String splitShare[] = mSplitString[1].split("/");
                        // A category with no further slash after it, like ".../category/name", has
                        // one segment and is ignored without error.
                        if (splitShare != null && splitShare.length > 1) {
                            String displayName = splitShare[0];
                            showAdThenOpen(displayName, displayName, false, true);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("links.example/article/")) {
                    // Article links use the first segment as the slug; as with categories, a
                    // single segment is ignored.
                    String mSplitString[] = UrlPatterns.article.split(url);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String splitShare[] = mSplitString[1].split("/");
                        if (splitShare != null && splitShare.length > 1) {
                            String displayName = splitShare[0];
                            openArticle(displayName, false);
                        }
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("links.example/articles")) {
                    // The article list is opened with an empty slug and push false.
                    try {
                        openArticle("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("links.example/fullAppConsumable")) {
                    try {
                        // Starts the consumable purchase with the id stored under
                        // fullAppConsumable_premiumId, or the built-in default id; this activity
                        // serves as both arguments. A failure shows a short toast.
                        new PurchaseFlow(this, this).startPurchase(this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                    } catch (Exception e) {
                        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    try {
                        // The event records the saved app language, not the device language.
                        Bundle language = new Bundle();
                        language.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mFirebaseAnalytics.logEvent("fullAppConsumableDeeplinkSplash", language);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("links.example/buypremium")) {
                    try {
                        // Both premium links open the onboarding purchase screen through
                        // openOnboarding.
                        openOnboarding(ApiClient.premiumProductId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("links.example/premium")) {
                    try {
                        openOnboarding(ApiClient.premiumProductId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("links.example/openurl/")) {
                    // Opens the text after the prefix in SecondMainActivity's web view, with the
                    // title rule used for referrals.
                    String mSplitString[] = UrlPatterns.openUrl.split(url);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String mUrl = mSplitString[1];
                        Intent i = new Intent(context, SecondMainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", mUrl);
                        // params is true unless the target contains "#noparams".
                        b.putBoolean("params", !mSplitString[1].contains("#noparams"));
                        b.putString("title", (title == null || title.isEmpty()) ? ApiClient.defaultTitle : title);
                        i.putExtra("args", b);
                        context.startActivity(i);
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("links.example/openurl2/")) {
                    // Same as openurl, but matched by its own pattern; the target is logged first.
                    String mSplitString[] = UrlPatterns.openUrl2.split(url);
                    if (mSplitString != null && mSplitString.length > 1) {
                        Log.d("shareitems", " mSplitString: " + mSplitString[1]);
                        Intent i = new Intent(context, SecondMainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", mSplitString[1]);
                        b.putBoolean("params", !mSplitString[1].contains("#noparams"));
                        b.putString("title", (title == null || title.isEmpty()) ? ApiClient.defaultTitle : title);
                        i.putExtra("args", b);
                        context.startActivity(i);
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("links.example/openurlexternally/")) {
                    // The target is handed to openUrl, so it leaves the app unless it still
                    // contains the in-app scheme.
                    String mSplitString[] = UrlPatterns.openUrlExternal.split(url);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String mUrl = mSplitString[1];
                        openUrl(mUrl, context);
                    } else {
                        throw new Exception();
                    }
                } else if (url.contains("links.example/review")) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent reviewIntent = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                        try {
                            // The exception here is discarded without logging.
                            context.startActivity(reviewIntent);
                        } catch (Exception e) { }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (url.contains("links.example/feedback")) {

                    // Opens the web view in feedback mode with an empty url and the fixed title
                    // "Feedback".
                    Intent i = new Intent(context, SecondMainActivity.class);
                    i.putExtra("fragment", "webview");
                    Bundle b = new Bundle();
                    b.putBoolean("feedback", true);
                    b.putString("url", "");
                    b.putString("title", "Feedback");
                    i.putExtra("args", b);
                    context.startActivity(i);

                } else if (url.contains("links.example/goback")) {
                    // Works only when context is an Activity; any other context makes the cast
                    // throw, which is logged.
                    try {
                        ((Activity) context).onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Unrecognised links.example paths go to openUrl unchanged.
                    openUrl(url, context);
                }
            } else {
                // Links without the links.example host also go to openUrl.
                openUrl(url, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the ad turn, then opens SecondMainActivity's article screen 10 ms later through a
     * posted runnable, and logs the open. An empty slug is passed through as the id, and the flag
     * push is forwarded to the article screen.
     */
    public void openArticle(String slug, boolean push) {
        try {
            if (!ApiClient.premium) {
                // For non-premium users a pushed article always sets the turn true; otherwise it
                // is false on every third counter value. Example: adCounter 3 with push false
                // gives false; 4 gives true.
                if (!push && adCounter % 3 == 0) {
                    interstitialTurn = false;
                } else {
                    try {
                        interstitialTurn = true;
                        Random rand = new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Incremented whether or not the user is premium.
            adCounter++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Stored in delayedAction, replacing any earlier runnable reference.
            delayedAction = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("articlePageClick", "5");
                        Intent dl = new Intent(MainActivity.this, SecondMainActivity.class);
                        dl.putExtra("articlefragment", true);
                        dl.putExtra("id", slug);
                        dl.putExtra("push", push);
                        MainActivity.this.startActivity(dl);
                    } catch (Exception e) {
                        Log.d("articlePageClick", "7: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(delayedAction, 10);
        } catch (Exception e) {
            Log.d("articlePageClick", "6: " + e.getMessage());
            e.printStackTrace();
        }

        // Logged with the slug as given, even when empty.
        try {
            ApiClient.logEvent("Article page opened",
                    slug,
                    "category page",
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onItemCallback(final String id, final String titleVideo, final FavoriteItem item) {

    }

    /**
     * Shows the loaded interstitial before opening a video list, or opens the list directly when
     * there is no ad, the first-ad flag is set, ads are off remotely or any purchase flag is set.
     * With an ad, the same four arguments are handed to InterstitialCallback.
     */
    public void showAdThenOpen(final String code, final String title, final boolean tag, final boolean sliding) {
        // Purchase and ad flags are read fresh from preferences on every call.
        final SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (interstitialAd != null) {
            Log.d("showads", "mInterstitialAd not null");
        } else {
            Log.d("showads", "mInterstitialAd is null");
        }
        Log.d("showads", "firstTimeAdsShown: " + (!firstAdShown));

        Log.d("showads", "showAds: " + (settings.getBoolean("showAds", false)));

        // showAds is written by SplashTask and defaults to false, so an install that has never
        // received a splash response never shows this ad.
        if (interstitialAd != null && !firstAdShown && settings.getBoolean("showAds", false)
                && !settings.getBoolean("purchased", false) && !settings.getBoolean("monthlySubscribed", false)
                && !settings.getBoolean("sixMonthSubscribed", false) && !settings.getBoolean("ConsumablePremiumFullApp", false)
                && !settings.getBoolean("removeAdsPurchased", false)) {
            Log.d("showads", "interstetial listeners ");
            // The callback must be set before show() so it receives the full-screen events of this
            // showing.
            interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this, code, title, tag, sliding));
            interstitialAd.show(this);
        } else {
            Log.d("showads", "else case");
            // The direct path also goes through openVideoList, so the ad counter advances either
            // way.
            openVideoList(code, title, tag, sliding);
        }
    }

    /**
     * Response code 0 is OK; each purchase goes through handlePurchase. Other codes, including a
     * user cancel, only have their code read.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        try {
            // A null list with code 0 is treated like a failure.
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the font from assets on every call; nothing is cached.
     */
    public Typeface getRobotoTypeface(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Binds the bottom bar and the drawer to the NavHostFragment's controller, hides the one not
     * used on this form factor, and for three packages installs listeners that open NewAIActivity
     * for the sparkles item instead of navigating.
     */
    public void setupNavigation() {
        try {
            Log.d("NavigationCheck", "set up navigation");

            // Must run after onCreate has chosen bottomNavigationView and navigationView; a null
            // view or host throws and the catch skips the rest.
            NavHostFragment navHostFragment =
                    (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);

            // Standard binding first, so every package gets selection syncing even if the custom
            // listeners below replace the click handling.
            androidx.navigation.ui.NavigationUI.setupWithNavController(bottomNavigationView, navHostFragment.getNavController());

            androidx.navigation.ui.NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());

            // Only one menu is visible: the drawer is hidden on phones and the bottom bar on
            // tablets.
            if (isPhone) {
                navigationView.setVisibility(View.GONE);
            } else {
                bottomNavigationView.setVisibility(View.GONE);
                Log.d("fwefwea", "set up navigation");
            }

            // Three packages get custom listeners; all others use the default binding in the else
            // branch.
            if (getPackageName().equals("beauty.skin.care.app") || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut")) {
                Log.d("NavigationCheck", "set custom navigation");
                bottomNavigationView.setOnItemSelectedListener(new com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Log.d("NavigationCheck", "clicked item: " + item.getItemId() + " , sparkle id: " + R.id.sparklesFragment);

                        // The sparkles item opens a separate activity rather than a destination in
                        // the graph.
                        if (item.getItemId() == R.id.sparklesFragment) {
                            try {
                                Intent dl = new Intent(MainActivity.this, NewAIActivity.class);
                                dl.putExtra("openAIPage", true);
                                MainActivity.this.startActivity(dl);
                                // Returning false keeps the current item selected, so the bar does
                                // not highlight sparkles while the other activity is open.
                                return false;
                            } catch (Exception e) {
                                Log.d("NavigationCheck", "Error: " + e.getMessage());
                                return true;
                            }
                        }
                        // Other items navigate through navController; the result of
                        // onNavDestinationSelected is ignored and the item is always marked
                        // selected.
                        androidx.navigation.ui.NavigationUI.onNavDestinationSelected(item, navController);
                        return true;
                    }
                });

                // Same rule for the drawer, so tablets behave like phones.
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Log.d("NavigationCheck", "1.clicked item: " + item.getItemId() + " , sparkle id: " + R.id.sparklesFragment);

                        if (item.getItemId() == R.id.sparklesFragment) {
                            try {
                                Intent dl = new Intent(MainActivity.this, NewAIActivity.class);
                                dl.putExtra("openAIPage", true);
                                MainActivity.this.startActivity(dl);
                                return false;
                            } catch (Exception e) {
                                return true;
                            }
                        }
                        androidx.navigation.ui.NavigationUI.onNavDestinationSelected(item, navController);
                        return true;
                    }
                });

            } else {
                Log.d("NavigationCheck", "set default navigation");
                // Both controllers refer to the same NavHostFragment, so the bar and the drawer
                // stay in step.
                androidx.navigation.ui.NavigationUI.setupWithNavController(bottomNavigationView, navController);

                // The drawer is bound a second time here with the same controller.
                androidx.navigation.ui.NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable confirmation: Exit finishes every activity in the task affinity, falling back
     * to finish() if that throws; Cancel only closes the dialog.
     */
    public void showExitDialog() {
        try {
            // setCancelable(false) means back or an outside tap cannot dismiss it; a button is
            // required.
            AlertDialog theDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.sure_to_exit)
                    .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // finishAffinity closes this activity and any below it in the same
                                // task that share its affinity.
                                MainActivity.this.finishAffinity();
                            } catch (Exception e) {
                                MainActivity.this.finish();
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();

            theDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For non-premium users, logs the impression and builds the seven-day full-app offer; it is
     * shown only when a price has been fetched. Both cards start the consumable purchase and
     * dismiss; a dismissal without a card tap logs fullAppPopupDismissed.
     */
    public void showPremiumDialog() {
        Log.e("secondmain", "showing premium options");
        // ApiClient.premium is the in-memory flag set by the billing callbacks, not the stored
        // premiumapp preference.
        if (!(ApiClient.premium)) {
            try {
                Dialog premiumDialog;
                // Array so the click listeners can set it; it tells the dismiss listener whether a
                // card was tapped.
                final boolean[] checkflag = new boolean[1];
                checkflag[0] = false;

                // Both impression events are logged before the price check, so they are recorded
                // even when the dialog is never shown.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                    String tag = "premiumDialogMainActivity";
                    analytics.logEvent(tag, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ApiClient.logEvent("premium_iap", "premium dialog shown", " Country- " + ApiClient.country, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {


                    // A fresh dialog on every call; nothing here keeps a reference to it after the
                    // method returns.
                    premiumDialog = new Dialog(this);
                    premiumDialog.setCancelable(true);
                    try {
                        // Must be called before setContentView, because window features cannot be
                        // requested once content is set.
                        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every findViewById below depends on this layout; a missing id makes a cast
                    // view null and the next call throws into the catch.
                    premiumDialog.setContentView(R.layout.flash_dialog_premium);

                    CardView cardViewPremium = (CardView) premiumDialog.findViewById(R.id.premiumcardview);

                    CardView premiumCardImage = (CardView) premiumDialog.findViewById(R.id.premiumcardImage);

                    CardView cardViewMain = (CardView) premiumDialog.findViewById(R.id.maincardview);
                    TextView textFlash = (TextView) premiumDialog.findViewById(R.id.textFlash);

                    textFlash.setTypeface(getRobotoTypeface(this));

                    TextView textFlash2 = (TextView) premiumDialog.findViewById(R.id.textFlash2);
                    textFlash2.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf"));
                    textFlash2.setText(this.getResources().getString(R.string.and_all_other_premium_features) + "\n" + this.getResources().getString(R.string.for_seven_days));
                    TextView textView = (TextView) premiumDialog.findViewById(R.id.textView);
                    textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));
                    textView.setText(this.getResources().getString(R.string.get_gold) + " " + this.getResources().getString(R.string.for_seven_days));

                    TextView topChipText = (TextView) premiumDialog.findViewById(R.id.topchiptext);
                    topChipText.setTypeface(getRobotoTypeface(this));

                    TextView priceText = (TextView) premiumDialog.findViewById(R.id.textPrice);
                    priceText.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Black_2.ttf"));
                    TextView oldPriceText = (TextView) premiumDialog.findViewById(R.id.textPriceOFF);
                    oldPriceText.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf"));

                    // Adds strike-through to the old price while keeping the existing paint flags.
                    oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    TextView discountText = (TextView) premiumDialog.findViewById(R.id.textPriceOFFpercentage);
                    discountText.setTypeface(Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));

                    // Both cards perform the same steps: mark tapped, log, start the purchase,
                    // dismiss.
                    cardViewPremium.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                checkflag[0] = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                String tag = "FullAppConsumableDoneClicked";
                                analytics.logEvent(tag, bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Uses the same stored-or-default product id as the
                                // fullAppConsumable deep link.
                                new PurchaseFlow(MainActivity.this, MainActivity.this).startPurchase(MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            try {
                                premiumDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Same actions as the premium card.
                    cardViewMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                checkflag[0] = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                String tag = "FullAppConsumableDoneClicked";
                                analytics.logEvent(tag, bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                new PurchaseFlow(MainActivity.this, MainActivity.this).startPurchase(MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                            } catch (Exception e) {
                                Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            try {
                                premiumDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Filled by queryPremiumPrice from the one-time product's formatted price.
                    String price2 = ApiClient.monthlyPrice;
                    // A missing, empty or "0" price means the dialog is built but never shown, so
                    // the dismiss listener never fires.
                    if (price2 != null && !price2.isEmpty() && !ApiClient.monthlyPrice.equals("0")) {
                        premiumDialog.show();
                    }

                    // Registered after show(); it still applies, because dismissal can only happen
                    // later on the same thread.
                    premiumDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            try {
                                // Example: closing with back or an outside tap leaves checkflag
                                // false and logs the event; a card tap sets it true first.
                                if (!checkflag[0]) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("language", getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                                        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                        String tag = "fullAppPopupDismissed";
                                        analytics.logEvent(tag, bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Records the purchase source under PremiumBuyFrom and opens the onboarding screen with
     * fromCardView set.
     */
    void openOnboarding(String buyPremium) {
        try {
            // Written before the screen opens, so the onboarding code can read the source.
            this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "BuyPremiumIntentMainActivity")
                    .apply();
            Intent intent = new Intent(this, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same ad-turn rule as openArticle without the push case, then posts a 10 ms runnable that
     * opens SecondMainActivity's video list with code, name, tag and sliding.
     */
    public void openVideoList(final String code, final String title, final boolean tag, final boolean sliding) {
        try {

            Log.d("itemopen", "the code is: " + code);
            Log.d("itemopen", "the effect_name is: " + title);
            try {
                // Unlike openArticle, this runs for premium users too.
                if (adCounter % 3 == 0) {
                    interstitialTurn = false;
                } else {
                    try {
                        interstitialTurn = true;
                        Random rand = new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored in delayedAction, replacing any earlier runnable reference.
            delayedAction = new Runnable() {
                @Override
                public void run() {
                    Log.d("showads", "on going to video list page ");
                    try {
                        Intent subAct = new Intent(MainActivity.this, SecondMainActivity.class);
                        subAct.putExtra("videofragment", true);
                        subAct.putExtra("code", code);
                        subAct.putExtra("name", title);
                        subAct.putExtra("sliding", "true");
                        subAct.putExtra("tag", tag);
                        MainActivity.this.startActivity(subAct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Requires a calling thread with a looper, as in openArticle.
            new Handler().postDelayed(delayedAction, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the lifetime product id from prefs, or the default id, then asks billing for its
     * details and stores the formatted price and micros both in ApiClient and in prefs.
     * showPremiumDialog shows only once this price is set.
     */
    public void queryPremiumPrice() {
        try {
            // Sets ApiClient.premiumProductId even when the billing client is null, so the premium
            // deep links see the stored id.
            ApiClient.premiumProductId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");

            // A single in-app product is queried.
            com.google.common.collect.ImmutableList<com.android.billingclient.api.QueryProductDetailsParams.Product> skuList = com.google.common.collect.ImmutableList.of(
                    com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder().setProductId(ApiClient.premiumProductId)
                            .setProductType("inapp")
                            .build());

            com.android.billingclient.api.QueryProductDetailsParams params = com.android.billingclient.api.QueryProductDetailsParams
                    .newBuilder()
                    .setProductList(skuList)
                    .build();

            // Without a client, no query is made and earlier prices stay.
            if (null != billingClient) {
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                                  List<com.android.billingclient.api.ProductDetails> productDetailsList) {

                        // Response code 0 is OK; any other code stores nothing.
                        if (billingResult.getResponseCode() == 0) {
                            for (com.android.billingclient.api.ProductDetails details : productDetailsList) {
                                // Only one-time products carry these offer details; products
                                // without them are skipped.
                                if (null != details.getOneTimePurchaseOfferDetails()) {


                                    String mSku = details.getProductId();
                                    String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    // Micros are the price times 1,000,000: 4.99 is stored as
                                    // "4990000".
                                    String priceMacro = String.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());

                                    // Only the queried id is stored, so unexpected products in the
                                    // list are ignored.
                                    if (mSku.equals(ApiClient.premiumProductId)) {
                                        ApiClient.monthlyPrice = price;
                                        prefs.edit().putString("monthlyPrice", price).apply();

                                        ApiClient.priceMacro = priceMacro;
                                        prefs.edit().putString("price_macro", priceMacro).apply();
                                    }
                                }
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result, including the update flow's REQUEST_CODE_UPDATE, goes straight to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two regimes by package. For most packages newTrackHomeFragment is home: some tabs go back to
     * home, others use the default back, and home asks for exit. For four packages
     * dietListFragment plays the home role. Any exception falls back to the default back.
     */
    @Override
    public void onBackPressed() {
        try {
            Log.d("backitem", "inside top exitAttempeted : " + exitAttempted);
            // The four listed packages use the second regime in the outer else branches.
            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts")
                    && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // Both views are checked because only one is in use on a device. Not on home, or
                // exitAttempted already set, enters this branch; the very first press on home goes
                // to the else and posts the dialog.
                if ((bottomNavigationView.getSelectedItemId() != R.id.newTrackHomeFragment
                        && !navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) || exitAttempted) {
                    // From these tabs back returns home instead of leaving; one package also
                    // treats babyLed this way.
                    if (getPackageName().equals("baby.led.weaning.cookbook") && (bottomNavigationView.getSelectedItemId() == R.id.newHome
                            || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment
                            || bottomNavigationView.getSelectedItemId() == R.id.babyLed
                            || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                            || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()
                            || navigationView.getMenu().findItem(R.id.babyLed).isChecked())) {
                        Log.d("backitem", "inside second baby");
                        // The bar selection, drawer check and controller navigation are all set so
                        // both menus agree with the shown destination.
                        bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                        navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment, null);
                    } else if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null
                            && (bottomNavigationView.getSelectedItemId() == R.id.newHome
                            || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment
                            || bottomNavigationView.getSelectedItemId() == R.id.onBoardingMainActivity
                            || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                            || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()
                            || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked())) {
                        // Applies only when the menu has the onboarding item; that item also
                        // returns home.
                        Log.d("backitem", "inside second");
                        bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                        navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment, null);
                    } else if (bottomNavigationView.getSelectedItemId() == R.id.newHome
                            || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment
                            || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                            || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                        // The same return-home rule without the onboarding item.
                        Log.d("backitem", "inside second");
                        bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                        navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                        navController.navigate(R.id.newTrackHomeFragment, null);
                    } else if (bottomNavigationView.getSelectedItemId() != R.id.newTrackHomeFragment
                            && !navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked()) {
                        // Any other non-home tab uses the activity's default back behaviour.
                        Log.d("backitem", "inside third");
                        super.onBackPressed();
                    } else {
                        // Reached on home once exitAttempted is true; the dialog is shown at once.
                        Log.d("backitem", "inside fourth");
                        try {
                            showExitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // First back press on home: marks the attempt and posts the exit dialog with a
                    // 1 ms delay.
                    Log.d("backitem", "inside first");
                    exitAttempted = true;
                    // Stored in delayedAction, replacing any earlier runnable reference.
                    delayedAction = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    try {
                        // The Handler binds to the main looper here, since back presses arrive on
                        // the main thread.
                        new Handler().postDelayed(delayedAction, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ((bottomNavigationView.getSelectedItemId() == R.id.dietListFragment
                    || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) && !exitAttempted) {
                // For the four course packages the first press on dietListFragment marks the
                // attempt and posts the dialog, as for home above.
                Log.d("backitem", "inside first");
                exitAttempted = true;
                delayedAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showExitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    new Handler().postDelayed(delayedAction, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bottomNavigationView.getSelectedItemId() == R.id.articleRead || bottomNavigationView.getSelectedItemId() == R.id.communityFragment
                    || bottomNavigationView.getSelectedItemId() == R.id.newHome || bottomNavigationView.getSelectedItemId() == R.id.settingsFragment2
                    || navigationView.getMenu().findItem(R.id.articleRead).isChecked()
                    || navigationView.getMenu().findItem(R.id.communityFragment).isChecked()
                    || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                    || navigationView.getMenu().findItem(R.id.settingsFragment2).isChecked()) {
                // These tabs return to the course list.
                Log.d("backitem", "inside second");
                bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
                navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                navController.navigate(R.id.dietListFragment, null);
            } else if (bottomNavigationView.getSelectedItemId() != R.id.dietListFragment
                    && !navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) {
                // Other tabs use the default back behaviour.
                Log.d("backitem", "inside third");
                super.onBackPressed();
            } else {
                // Reached on the course list once exitAttempted is true.
                Log.d("backitem", "inside fourth");
                try {
                    showExitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A null menu item or view anywhere above throws into here, and the default back
            // behaviour runs instead.
            e.printStackTrace();
            Log.d("backitem", "inside catch: " + e.getMessage());
            super.onBackPressed();
        }
    }

    /**
     * Called only for changes this activity handles itself; it re-inflates the layout and re-reads
     * is_phone.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        try {
            // Replaces the whole view hierarchy with a new inflation of the layout.
            setContentView(R.layout.activity_main_fragmented);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The value can differ after a change such as rotation if is_phone has qualified
            // variants.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Start-up sequence; each step sits in its own try/catch, so a failure skips that step and
     * continues. The order matters where a step reads state set by an earlier one, such as prefs,
     * the chosen menus and navController.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // The premium theme must be set before super.onCreate and setContentView, because
            // themes apply when views are inflated.
            final boolean premium = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false);
            if (premium) {
                this.setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Defaults to "en" when no language has been saved.
            final String languageToLoad = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset",
                    "en");
            Locale locale = new Locale(languageToLoad);
            // For a saved language other than English, setAppLocale may switch the locale under
            // its own rule.
            if (!languageToLoad.equals("en")) {
                setAppLocale(this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onCreate runs after the theme and locale, and the layout right after it.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_fragmented);
        try {
            // The installed package info supplies the version code compared below.
            final PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            final String versionName = pInfo.versionName;
            final int versionCode = pInfo.versionCode;
            // The update check runs only while the installed version code differs from the one
            // saved by onUpdateAvailable. Example: saved 0, installed 42 checks; once an update
            // has been offered, 42 is saved and later starts skip it. If no update was available
            // nothing is saved and the check repeats each start.
            if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("updateVersionCode", 0) != versionCode) {
                updateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
                // The update info arrives asynchronously; onUpdateAvailable runs only on success.
                updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateAvailable(versionCode, appUpdateInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // premiumFromSettings is cleared on every start of this activity.
            this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One-time migration guarded by makeOldUserPurchaseCheck (default true): existing buyers
        // get assistantNewPremium, everyone else newAssistantParameter.
        if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("makeOldUserPurchaseCheck", true)) {
            this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("makeOldUserPurchaseCheck", false).apply();
            // Four stored flags count as having paid here and in several checks below.
            if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("purchased", false)
                    || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                    || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("assistantNewPremium", true).apply();
            } else {
                this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("newAssistantParameter", true).apply();
            }
        }
        try {
            // Read before any menu selection below, since the chosen menus depend on it.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // The ads SDK is initialised on a worker thread; loadInterstitialAd is called right
            // away without waiting for that to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.initMobileAds();
                }
            }).start();
            // Skipped by its own guard when adLoaded is already true.
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("notifyreceive", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("notifyreceive", "abc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The consumable full-app purchase unlocks premium for seven days.
        try {
            // Empty means no consumable purchase was ever recorded, and the flags are left as they
            // are.
            final String inAppPurchaseDate = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", "");
            if (!inAppPurchaseDate.equals("")) {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Parsed with the same pattern it must have been saved with; an unparsable value
                // throws and leaves the flags unchanged.
                final Date firstPurchasedDate = sdf.parse(inAppPurchaseDate);
                final long diff = System.currentTimeMillis() - (firstPurchasedDate != null ? firstPurchasedDate.getTime() : 0);
                // Whole days by integer division: 6 days 23 hours gives 6, still premium; exactly
                // 7 days gives 7 and clears both flags.
                final long daysPassed = diff / (24 * 60 * 60 * 1000);
                final long minsPassed = diff / (60 * 1000);
                // Both flags follow the seven-day window on every start.
                if (daysPassed < 7) {
                    this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumapp", true).apply();
                } else {
                    // Expiry also clears premiumapp; queryInAppPurchases may set it again for a
                    // restored premium purchase.
                    this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumapp", false).apply();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each scheduler guards itself, so calling all three on every start adds at most the
            // work each one allows.
            scheduleNewPremiumNotify();
            schedulePremiumEvening();
            scheduleStreakNotify();
            // premiumTaken mirrors the four purchase flags on every start.
            if (getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("purchased", false)
                    || getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    || getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                    || getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken", true).apply();
            } else {
                getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the open count put aside by the promoOneTime branch on the previous start.
        // Example: appOpenedtime 7; the deep link stores 1 and keeps 7 in TempAppOpenedtime, then
        // restarts; the new instance restores 7 here, and the count below makes it 8.
        if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("TempAppOpenedtime", 0) != 0) {
            Log.d("deeplinkCheck", "fromPromoOneTime- appOpenedTime " + this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));
            // Default 1 is never used, because this runs only when the stored value is non-zero.
            int temp = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("TempAppOpenedtime", 1);
            this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", temp).apply();
            this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putInt("TempAppOpenedtime", 0).apply();
        }
        // The URI the activity was started with; only two paths are handled here, while other deep
        // links arrive through the "link" extra read later.
        final Uri deeplink = getIntent().getData();
        if (deeplink != null) {
            final String host = deeplink.getHost();
            final String path = deeplink.getPath();
            Log.d("deeplinkCheck", "host: " + host + " , path: " + deeplink.getPath());
            // Saves the real open count, forces it to 1, and restarts MainActivity with
            // fromPromoOneTime. finish() does not return, so the rest of this onCreate still runs
            // before the activity closes.
            if (path != null && path.equals("/promoOneTime")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");
                int temp = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 1);
                this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", 1).apply();
                this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putInt("TempAppOpenedtime", temp).apply();

                final Intent promoOneTimeIntent = new Intent(this, MainActivity.class);
                promoOneTimeIntent.putExtra("fromPromoOneTime", true);
                this.startActivity(promoOneTimeIntent);
                // Only schedules the teardown; menus, billing and routing below still execute for
                // this instance.
                finish();
            } else if (path != null && path.equals("/privacyPage")) {
                Log.d("deeplinkCheck", "deeplink path matches: ");
                // Opens the privacy page on top of this activity, which stays open behind it.
                final Intent privacyIntent = new Intent(this, PrivacyAndTerms.class);
                privacyIntent.putExtra("privacy", "privacy");
                this.startActivity(privacyIntent);
            }

        }

        Log.d("deeplinkCheck", "appOpenedtime " + this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));

        try {
            // enterFreeOnboarding only sets appOpened; the two fromEnterPremium extras only log an
            // event with the device language.
            if (getIntent().getBooleanExtra("enterFreeOnboarding", false)) {
                this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
            }
            if (getIntent().getBooleanExtra("fromEnterPremiumIntro", false)) {
                try {
                    Bundle language = new Bundle();
                    language.putString("language", Locale.getDefault().getLanguage());
                    language.putString("fromEnterPremium", "Intro");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", language);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumIntro");
            }
            if (getIntent().getBooleanExtra("fromEnterPremiumHome", false)) {
                try {
                    Bundle language = new Bundle();
                    language.putString("language", Locale.getDefault().getLanguage());
                    language.putString("fromEnterPremium", "Home");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("NotificationfromPremium", language);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumHome");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Cancels any pending work with these three tags every time this screen is created.
            androidx.work.WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro");
            androidx.work.WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome");
            androidx.work.WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Needs the content view set above; on failure navController stays null and later
            // navigate calls fall into their catches.
            navController = Navigation.findNavController(this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("isphone", "" + getResources().getBoolean(R.bool.is_phone));

        // Tablets get a drawer toggle; with no toolbar passed, it only tracks the drawer's open
        // state.
        if (!isPhone) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The two strings are the accessibility descriptions for opening and closing the
            // drawer.
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, null,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
        try {

            // mOnBoardRand decides whether non-buyers get the premium menu: listed packages force
            // 0, others draw 0 to 2, so about two starts in three use the premium menu.
            int mOnBoardRand = 3;

            // Nine packages never use the premium menu.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts")
                    || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")
                    || getPackageName().equals("baby.led.weaning.cookbook") || getPackageName().equals("learn.all.anime.drawing")
                    || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut")
                    || getPackageName().equals("beauty.skin.care.app")) {
                mOnBoardRand = 0;
            } else {
                Random rand = new Random();
                // Uniform over 0, 1 and 2.
                mOnBoardRand = rand.nextInt(3);
            }
            // Non-buyers with a non-zero draw get the premium bar and drawer.
            if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("purchased", false)
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                    && mOnBoardRand != 0) {
                // These two fields decide every later menu edit, selection and back test.
                bottomNavigationView = (BottomNavigationView) this.findViewById(R.id.nav_view_premium);
                navigationView = (NavigationView) this.findViewById(R.id.navigation_view_premium);
                Log.d("fwefwea", "when premium isPhone: " + isPhone);
                if (isPhone) {
                    bottomNavigationView.setVisibility(View.VISIBLE);
                } else {
                    navigationView.setVisibility(View.VISIBLE);
                }
                // The keto and default menus are hidden so only the premium one is visible.
                try {
                    if (isPhone) {
                        final BottomNavigationView ketoView = (BottomNavigationView) this.findViewById(R.id.nav_view_keto);
                        ketoView.setVisibility(View.GONE);
                        final BottomNavigationView nv = (BottomNavigationView) this.findViewById(R.id.nav_view);
                        nv.setVisibility(View.GONE);
                    } else {
                        final NavigationView ketoView = (NavigationView) this.findViewById(R.id.navigation_view_keto);
                        ketoView.setVisibility(View.GONE);
                        final NavigationView nv = (NavigationView) this.findViewById(R.id.navigation_view);
                        nv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Buyers, or a zero draw, get a per-package menu: one for the four course
                // packages, one for a single package, one for a group of four packages, and the
                // keto menu for all others.
                String itemName;

                // The four course packages use their own menu.
                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts")
                        || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                    try {
                        bottomNavigationView = (BottomNavigationView) this.findViewById(R.id.nav_view_athul);
                        navigationView = (NavigationView) this.findViewById(R.id.navigation_view_athul);
                        if (isPhone) {
                            bottomNavigationView.setVisibility(View.VISIBLE);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                        }
                        // communityFragment is removed unless showNewAndHot is true; SplashTask
                        // writes that flag, so an install that has not yet received a splash
                        // response starts without it.
                        if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.communityFragment);
                            } else {
                                navigationView.getMenu().removeItem(R.id.communityFragment);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This package's menu has the babyLed item.
                    if (getPackageName().equals("baby.led.weaning.cookbook")) {
                        itemName = "babyled view";
                        bottomNavigationView = (BottomNavigationView) this.findViewById(R.id.nav_view_baby);
                        navigationView = (NavigationView) this.findViewById(R.id.navigation_view_baby);
                        if (isPhone) {
                            bottomNavigationView.setVisibility(View.VISIBLE);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                        }
                        // babyLed is kept only when the saved language is English.
                        if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.babyLed);
                            } else {
                                navigationView.getMenu().removeItem(R.id.babyLed);
                            }
                        }

                        if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.communityFragment);
                            } else {
                                navigationView.getMenu().removeItem(R.id.communityFragment);
                            }
                        }

                    } else if (getPackageName().equals("learn.all.anime.drawing") || getPackageName().equals("beauty.skin.care.app")
                            || getPackageName().equals("com.ixnonor.hairstyles") || getPackageName().equals("men.hairstyle.haircut")) {
                        // This group's menu has no community removal step of its own; the shared
                        // check after this block covers it.
                        bottomNavigationView = (BottomNavigationView) this.findViewById(R.id.nav_view_sparkle);
                        navigationView = (NavigationView) this.findViewById(R.id.navigation_view_sparkle);
                        if (isPhone) {
                            bottomNavigationView.setVisibility(View.VISIBLE);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                        }
                        Log.d("itemName", "bottom navigation view");
                        itemName = "babyled view";

                    } else {
                        // Default menu for every other package.
                        itemName = "keto view";
                        bottomNavigationView = (BottomNavigationView) this.findViewById(R.id.nav_view_keto);
                        navigationView = (NavigationView) this.findViewById(R.id.navigation_view_keto);
                        if (isPhone) {
                            bottomNavigationView.setVisibility(View.VISIBLE);
                        } else {
                            navigationView.setVisibility(View.VISIBLE);
                        }
                        if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.communityFragment);
                            } else {
                                navigationView.getMenu().removeItem(R.id.communityFragment);
                            }
                        }
                    }
                    Log.d("fwefwea", itemName);
                }
                // The default bar or drawer is always hidden here; removeItem on an id the menu
                // lacks does nothing, so repeating the community check is harmless.
                try {
                    if (isPhone) {
                        final BottomNavigationView nv = (BottomNavigationView) this.findViewById(R.id.nav_view);
                        nv.setVisibility(View.GONE);
                    } else {
                        final NavigationView nv = (NavigationView) this.findViewById(R.id.navigation_view);
                        nv.setVisibility(View.GONE);
                    }
                    // Applies to whichever menu was chosen above.
                    if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.communityFragment);
                        } else {
                            navigationView.getMenu().removeItem(R.id.communityFragment);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // setupNavigation needs the chosen views, so it runs after the selection above.
            this.setupNavigation();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // searchFragment2 is kept only for the three packages listed.
            if (getPackageName().equals("com.ixnonor.beautyvideos")
                    || getPackageName().equals("com.ixnonor.crafts") || getPackageName().equals("com.ixnonor.hairstyles")
            ) {

            } else {
                if (isPhone) {
                    bottomNavigationView.getMenu().removeItem(R.id.searchFragment2);
                } else {
                    navigationView.getMenu().removeItem(R.id.searchFragment2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Course packages open on dietListFragment and drop newTrackHomeFragment; one package
            // opens on babyLed; all others drop dietListFragment unless the saved courseLangs
            // contains the language code.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts")
                    || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // Selecting the bar item and checking the drawer item keep both menus in step with
                // the navigation below.
                bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
                navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                if (isPhone) {
                    // The home item is removed for these packages, which leaves dietListFragment
                    // as their start tab.
                    bottomNavigationView.getMenu().removeItem(R.id.newTrackHomeFragment);
                } else {
                    navigationView.getMenu().removeItem(R.id.newTrackHomeFragment);
                }
                this.navController.navigate(R.id.dietListFragment, null);
            } else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                Log.d("fwefwea", "babyled");
                // Opens on babyLed and checks it in both menus.
                bottomNavigationView.setSelectedItemId(R.id.babyLed);
                navigationView.getMenu().findItem(R.id.babyLed).setChecked(true);
                this.navController.navigate(R.id.babyLed, null);
            } else {
                // courseLangs is empty until stored elsewhere, and an empty value removes the
                // course tab.
                String courseLangs = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("courseLangs", "");
                // A substring test: with courseLangs "en,fr" the language "en" keeps the item,
                // while "de" removes it.
                if (!courseLangs.contains(this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"))) {
                    if (isPhone) {
                        bottomNavigationView.getMenu().removeItem(R.id.dietListFragment);
                    } else {
                        navigationView.getMenu().removeItem(R.id.dietListFragment);
                    }
                }
            }

            Log.d("OpeningPage", getIntent().getBooleanExtra("showCalorieTracker", false) + "");
            // showCalorieTracker opens the AI screen on top of this one.
            if (getIntent().getBooleanExtra("showCalorieTracker", false)) {
                try {
                    Log.d("OpeningPage", "main actviity");
                    Intent dl = new Intent(this, NewAIActivity.class);
                    dl.putExtra("openAIPage", true);
                    startActivity(dl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Logs that the user reached this screen.
            AppEventsLogger.newLogger(this).logEvent("Reached_Mainactivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Non-English users, and a fixed list of packages, lose the search item; the article tab
        // is then kept only for certain package and language pairs.
        if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en")
                || getPackageName().equals("com.recipes.cookingvideos") || getPackageName().equals("learn.instruments.free") || getPackageName().equals("korean.skin.care.face.routine")
                || getPackageName().equals("rstream.scarf.hijabs") || getPackageName().equals("learn.languages.free") || getPackageName().equals("songs.music.videos.stream")
                || getPackageName().equals("live.stream.games.esports") || getPackageName().equals("gameplay.guides.reviews.tips") || getPackageName().equals("sing.songs.learn.singing")
                || getPackageName().equals("violin.learning.lessons.beginners") || getPackageName().equals("comics.manga.reviews.toon") || getPackageName().equals("men.grooming.tips.skincare")
                || getPackageName().equals("manga.comics.music.toon") || getPackageName().equals("speak.spanish.learning.apps") || getPackageName().equals("learn.drawing.tattoos")
                || getPackageName().equals("outfit.planner.ideas.fashion") || getPackageName().equals("short.hairstyles.steps") || getPackageName().equals("diy.recycled.craft.ideas") ||
                getPackageName().equals("cocktails.mixed.drinks") || getPackageName().equals("com.ixnonor.travel") || getPackageName().equals("watch.memes.funny.videos")
                || getPackageName().equals("book.summaries.read.novel") || getPackageName().equals("draw.anime.girl.ideas") || getPackageName().equals("car.racing.videos.bike")
                || getPackageName().equals("learn.draw.princess.step") || getPackageName().equals("speak.learn.french.apps") || getPackageName().equals("guided.meditation.for.work")
                || getPackageName().equals("app.guided.meditation.focus") || getPackageName().equals("com.ixnonor.booksummaries") || getPackageName().equals("speak.learn.korean.apps")
                || getPackageName().equals("ketorecipes.vegetarian") || getPackageName().equals("learn.magic.tricks") || getPackageName().equals("learn.japanese.language.speak")
                || getPackageName().equals("salad.recipes.weightloss") || getPackageName().equals("yoga.weightloss.workout") || getPackageName().equals("funny.animal.videos")
                || getPackageName().equals("healthy.recipes.mealplans") || getPackageName().equals("jump.rope.training") || getPackageName().equals("kitty.funny.cat.videos") ||
                getPackageName().equals("dance.weightloss.workout") || getPackageName().equals("learn.english.speaking.today") || getPackageName().equals("tasty.cake.recipe.book")
                || getPackageName().equals("dance.workouts.cardio.aerobic") || getPackageName().equals("low.carb.weightloss.plan") || getPackageName().equals("aerobics.workout.weightloss")
                || getPackageName().equals("workout.for.women.female.fitness") || getPackageName().equals("com.ixnonor.crockpotrecipes") || getPackageName().equals("home.diy.idea")
                || getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise") || getPackageName().equals("summaries.self.help.books")
                || getPackageName().equals("comics.toon.superheros.daily") || getPackageName().equals("draw.glow.mandalas") || getPackageName().equals("learn.crafts.diy.arts")
                || getPackageName().equals("com.ixnonor.lifehacks")) {
            // The search removal also applies to packages that kept the item in the earlier check.
            try {
                if (isPhone) {
                    bottomNavigationView.getMenu().removeItem(R.id.searchFragment2);
                } else {
                    navigationView.getMenu().removeItem(R.id.searchFragment2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Selects by package which languages keep the article tab.
                switch (getPackageName()) {
                    case "com.ixnonor.ketorecipes":
                        // Neither package in these two cases is in the list above, so they reach
                        // the switch only with a non-English language; the listed languages keep
                        // articleRead.
                        if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar")
                                || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ru")
                                || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr")
                                || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("es")
                                || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("pl")) {

                        } else {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.articleRead);
                            } else {
                                navigationView.getMenu().removeItem(R.id.articleRead);
                            }
                        }

                        break;
                    // The same rule with its own language set.
                    case "learn.all.anime.drawing":
                        if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar")
                                || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("th")
                                || this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                        } else {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.articleRead);
                            } else {
                                navigationView.getMenu().removeItem(R.id.articleRead);
                            }
                        }

                        break;
                    // Every other package that enters this block loses articleRead.
                    default:
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.articleRead);
                        } else {
                            navigationView.getMenu().removeItem(R.id.articleRead);
                        }
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            // The grouping tab stays only when groupingDatas has home.groups with at least one
            // entry. Empty data, a missing key or an empty array removes it; text that fails to
            // parse throws into the catch and leaves it.
            if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("groupingDatas", "").equals("")) {
                if (isPhone) {
                    bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                } else {
                    navigationView.getMenu().removeItem(R.id.groupingFragment);
                }
            } else {
                // Parsed from the stored text once, and the nested objects are read from it.
                JSONObject groupingDatas = new JSONObject(this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("groupingDatas", ""));
                if (groupingDatas.has("home")) {
                    JSONObject homeDatas = groupingDatas.getJSONObject("home");
                    if (homeDatas.has("groups")) {
                        JSONArray groupsArray = homeDatas.getJSONArray("groups");
                        // Example: {"home":{"groups":[{}]}} keeps the tab, {"home":{"groups":[]}}
                        // removes it.
                        if (groupsArray.length() > 0) {

                        } else {
                            if (isPhone) {
                                bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                            } else {
                                navigationView.getMenu().removeItem(R.id.groupingFragment);
                            }
                        }
                    } else {
                        if (isPhone) {
                            bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                        } else {
                            navigationView.getMenu().removeItem(R.id.groupingFragment);
                        }
                    }
                } else {
                    if (isPhone) {
                        bottomNavigationView.getMenu().removeItem(R.id.groupingFragment);
                    } else {
                        navigationView.getMenu().removeItem(R.id.groupingFragment);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fromCourseSelect opens the course list and checks it in both menus.
        if (this.getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
            this.navController.navigate(R.id.dietListFragment, null);
            navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
            this.navController.navigate(R.id.dietListFragment, null);
            Log.d("afawefaw", "inside bottom");
        }
        // One-time premium offer, shown on early app opens.
        try {
            // Any of three intent extras forces the static flag back to true, even after an
            // earlier start cleared it.
            if (this.getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                showOneTimePromo = true;
            }
            if (this.getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                showOneTimePromo = true;
            }
            if (this.getIntent().getBooleanExtra("fromPromoOneTime", false)) {
                showOneTimePromo = true;
            }

            // Every start increments the stored open count before the offer check; a first-ever
            // start stores 1.
            final int openCount = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) + 1;
            this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", openCount).apply();
            // The offer also needs network, introductoryshow already true and no stored
            // premiumapp.
            if (showOneTimePromo && this.isNetworkAvailable(this) && this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false)
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                Log.d("calendartime", "morning data is " + this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) + " the data : " + this.getString(R.string.premium_discount));

                // Given to OneTimeManager; it restarts MainActivity in a fresh task and finishes
                // this instance in every case.
                OneTimeCallbacks.Callback premiumActivityLauncher = new OneTimeCallbacks.Callback() {
                    @Override
                    public void onAction(Context context) {
                        try {

                            Intent intent = new Intent(context, MainActivity.class);
                            // CLEAR_TASK with NEW_TASK replaces the whole task with a new
                            // MainActivity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            MainActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs in finally, so this instance finishes even if starting the new
                            // one fails.
                            finish();
                        }

                    }

                };
                // When notification permission is granted, schedules a repeating broadcast to
                // sendNotification starting now and repeating daily; without it nothing is
                // scheduled.
                final PremiumOneTime.Listener sendOneTimeNotification = new PremiumOneTime.Listener() {
                    @Override
                    public void onReady() {
                        try {
                            Log.d("calendartime", "sendOneTimeNotification is inside listener ");
                            // POST_NOTIFICATIONS is a runtime permission from API 33; this only
                            // checks it and never asks.
                            if (androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

                                final Calendar alarmMorning = Calendar.getInstance();
                                Log.d("calendartime", "morning " + alarmMorning.getTimeInMillis() + " , " + alarmMorning.getTime());

                                final Intent onetimeintent = new Intent(MainActivity.this, sendNotification.class);
                                onetimeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Request code 106 with FLAG_UPDATE_CURRENT matches any earlier
                                // alarm for the same intent, so rescheduling replaces it instead
                                // of adding another.
                                final PendingIntent showonetimeintent = PendingIntent
                                        .getBroadcast(MainActivity.this, 106, onetimeintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                final AlarmManager onetimealarmmMorning = (AlarmManager) MainActivity.this
                                        .getSystemService(ALARM_SERVICE);
                                // The first trigger is the current time, so it may fire almost
                                // immediately; the interval is 24 hours, 86,400,000 ms. Repeating
                                // alarms are inexact from API 19.
                                onetimealarmmMorning.setRepeating(AlarmManager.RTC_WAKEUP, alarmMorning.getTimeInMillis(), 24 * 60 * 60 * 1000,
                                        showonetimeintent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                try {
                    // Opens the one-time offer on open counts below 3 or exactly 5. Example:
                    // counts 1 and 2 show it, 3 and 4 do not, 5 does, and 6 onwards never do by
                    // this rule.
                    if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) < 3 ||
                            this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) == 5) {
                        Log.d("deeplinkCheck", "fromPromoOneTime- ontop appOpenedTime " + this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));
                        Intent returnIntent = new Intent(MainActivity.this, MainActivity.class);

                        // Listeners are registered first, then the offer screen is started.
                        new OneTimeManager().setListeners(this.getPackageName(), sendOneTimeNotification, this,
                                premiumActivityLauncher);
                        // The offer screen is started on top of this activity.
                        final Intent purchaseproduct = new Intent(this, PremiumOneTime.class);
                        purchaseproduct.putExtra("packageId", "keto.weightloss.diet.plan");
                        if (this.getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                            purchaseproduct.putExtra("fromOneTimeNotifiacation", true);
                        }
                        if (this.getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                            purchaseproduct.putExtra("fromOneTimeArticle", true);
                        }
                        // Notification and article origins are forwarded as extras.
                        startActivity(purchaseproduct);
                        try {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            mFirebaseAnalytics.logEvent("oneTimeNotificationOpened", mBundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Afterwards the static flag stays false while introductoryshow is true, so later
            // starts in the process skip the offer unless an intent extra forces it.
            if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                showOneTimePromo = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded once per creation.
        this.packageNameValue = this.getPackageName();
        String tag = "";
        try {
            // The link extra drives the routing further down; an absent extra leaves deepLink
            // empty.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
            Log.d("shareitems", deepLink + " is link ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // tag is read from the intent when present.
            if (getIntent().hasExtra("tag")) {
                tag = getIntent().getStringExtra("tag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // prefs is assigned only here; the billing, price and topic steps below depend on it.
            prefs = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // enablePendingPurchases must be called before build; this activity receives the
            // purchase updates.
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                    .enablePendingPurchases().setListener(this)
                    .build();

            // Connection is asynchronous; the two queries run only in the success callback.
            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    // Response code 0 is OK; restore and price queries run on success and nothing
                    // runs on failure.
                    if (billingResult.getResponseCode() == 0) {
                        try {
                            queryPurchases(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            queryPremiumPrice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A lost connection is ignored here.
                @Override
                public void onBillingServiceDisconnected() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null if the application is not an AnalyticsApplication; ApiClient is then built
        // with null.
        com.google.android.gms.analytics.Tracker mTracker = null;
        try {
            // The cast fails with ClassCastException for any other application class, which the
            // catch logs.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            mTracker = application.getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Created once per instance; init runs right after, and the later requests use it.
            if (this.apiClient == null) {
                this.apiClient = new ApiClient(this, mTracker, firebaseAnalytics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs every creation, including when apiClient was already set.
            this.apiClient.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Needs apiClient for its query string, so it runs after init.
            fetchAppLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Course visibility is refreshed at most once per day.
        try {
            // With network, an empty cache is fetched right away without touching the date seed;
            // otherwise the seed limits the refresh to one per day.
            if (isNetworkAvailable(this)) {
                // An empty stored value means no list has been saved yet.
                if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("courseVisibility", "")
                        .equals("")) {
                    fetchCourseVisibility();
                } else {
                    // Local date formatted as in scheduleStreakNotify and compared as plain text.
                    Date currentDate = Calendar.getInstance().getTime();

                    String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                            .format(currentDate);

                    String previousSavedDate = getSharedPreferences(getPackageName(), MODE_PRIVATE)
                            .getString("CourseVisibleSeed", "");

                    // Example: a seed from yesterday triggers a refresh and stores today's date,
                    // while a second start today skips it.
                    if (!previousSavedDate.equals(formattedDate)) {
                        this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE)
                                .edit()
                                .putString("CourseVisibleSeed", formattedDate)
                                .apply();
                        fetchCourseVisibility();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only one package fetches the aerobics language list.
            if (isNetworkAvailable(this)) {
                if (getPackageName().equals("learn.dance.move.step"))
                    fetchAerobicLanguages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Topic subscriptions run once, guarded by "subscribed", and the flag is set after the
            // calls are made, not after they succeed.
            final boolean subscribed = prefs.getBoolean("subscribed", false);
            if (!(subscribed)) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                // Example: language "es" subscribes to "<package>_es"; the same name is saved
                // under subscribedTopic.
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                prefs.edit().putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                // The bare package topic is left in favour of the language-specific one.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());
                FirebaseMessaging.getInstance().subscribeToTopic("sim_" + ApiClient.country);

                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();
                // Uses ApiClient.topicId converted to text.
                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(ApiClient.topicId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Called here as well as from the billing setup callback; when the client is not
            // connected yet, this attempt fails inside its own catch and the callback later
            // repeats it.
            queryInAppPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Logged on every creation.
            ApiClient.logEvent("Main Activity",
                    "started",
                    "",
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final String home = getIntent().getStringExtra("home");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String value = "";
        try {
            // The link extra is matched by substring in order, so the first listed path found
            // wins; a link containing both "/articles" and "/article/" takes the articles branch.
            if (deepLink != null && deepLink.contains("/articles")) {
                openArticle("", true);
                try {
                    Bundle Linkbundle = new Bundle();
                    Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                    String logTag = "notificationArticlesOpened";
                    Analytics.logEvent(logTag, Linkbundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/courses/")) {
                // Courses open the course list only if courseLangs contains the language;
                // otherwise home opens.
                if (this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("courseLangs", "").contains(this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"))) {
                    bottomNavigationView.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);
                    this.navController.navigate(R.id.dietListFragment, null);
                    try {
                        Bundle Linkbundle = new Bundle();
                        Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                        String logTag = "notificationCourseOpened";
                        Analytics.logEvent(logTag, Linkbundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Fallback home for course links in unsupported languages.
                    bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    this.navController.navigate(R.id.newTrackHomeFragment, null);
                    try {
                        Bundle Linkbundle = new Bundle();
                        Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                        String logTag = "notificationHomePageOpened";
                        Analytics.logEvent(logTag, Linkbundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (deepLink != null && deepLink.contains("/homePage")) {
                // Opens home and checks it in both menus.
                bottomNavigationView.setSelectedItemId(R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                this.navController.navigate(R.id.newTrackHomeFragment, null);
                try {
                    Bundle Linkbundle = new Bundle();
                    Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                    String logTag = "notificationHomePageOpened";
                    Analytics.logEvent(logTag, Linkbundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/PageArticle")) {
                // Opens the article tab, which may already have been removed from the menu above;
                // findItem then returns null and the catch ends the routing.
                bottomNavigationView.setSelectedItemId(R.id.articleRead);
                navigationView.getMenu().findItem(R.id.articleRead).setChecked(true);
                this.navController.navigate(R.id.articleRead, null);
                try {
                    Bundle Linkbundle = new Bundle();
                    Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                    String logTag = "notificationArticlPageOpened";
                    Analytics.logEvent(logTag, Linkbundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/fullAppConsumable")) {
                // Opens the seven-day offer; it still shows only when a price is known.
                this.showPremiumDialog();
                try {
                    Bundle Linkbundle = new Bundle();
                    Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                    String logTag = "fullAppConsumableDeeplink";
                    Analytics.logEvent(logTag, Linkbundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/article/")) {
                try {
                    // The text after the first "article/" is the slug; a link ending right there
                    // makes index 1 throw, which leaves value empty, so the article list opens.
                    value = deepLink.split("article/")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // value cannot be null here, so only the empty test matters.
                if (value != null && !value.isEmpty()) {
                    openArticle(value, true);
                } else {
                    openArticle("", true);
                }
                try {
                    Bundle Linkbundle = new Bundle();
                    Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                    String logTag = "notificationArticleOpened";
                    Analytics.logEvent(logTag, Linkbundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/hotAndNew")) {
                try {
                    // Opens the community screen on top of this one.
                    final Intent newIntent = new Intent(this, CommunityActivity.class);
                    this.startActivity(newIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("links.example")) {
                // links.example links are split by their path: tags, category, video or anything
                // else.
                if (deepLink.contains("/tags")) {
                    value = deepLink.split("/tags/")[1];
                    // Decoded with the platform default charset; a link with nothing after
                    // "/tags/" throws at the split and the outer catch skips the rest of the
                    // routing.
                    value = URLDecoder.decode(value);
                    showAdThenOpen(value, value, true, true);
                    try {
                        Bundle Linkbundle = new Bundle();
                        Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                        String logTag = "notificationTagsOpened";
                        Analytics.logEvent(logTag, Linkbundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deepLink.contains("/category")) {
                    // Same as tags, with the tag flag false.
                    value = deepLink.split("/category/")[1];
                    value = URLDecoder.decode(value);
                    showAdThenOpen(value, value, false, true);
                    try {
                        Bundle Linkbundle = new Bundle();
                        Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                        String logTag = "notificationCategoryOpened";
                        Analytics.logEvent(logTag, Linkbundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink.contains("/video")) {
                    // The decoded value is passed to FavoriteItem.setFromLink, and its code, title
                    // and channel go to the player screen.
                    value = deepLink.split("/video/")[1];
                    value = URLDecoder.decode(value);
                    try {
                        // A new item is built for each link.
                        FavoriteItem item = new FavoriteItem();
                        item.setFromLink(value);
                        Intent subAct = new Intent(this, SecondMainActivity.class);
                        subAct.putExtra("playerfragment", true);
                        subAct.putExtra("code", item.getCode());
                        subAct.putExtra("title", item.getTitle());
                        subAct.putExtra("channel", item.getChannel());
                        this.startActivity(subAct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Other links.example links go through handleDeeplink with the title "push".
                    String title = "push";
                    handleDeeplink(deepLink, title, this);
                    try {
                        Bundle Linkbundle = new Bundle();
                        Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                        String logTag = "notificationDeeplinkOpened";
                        Analytics.logEvent(logTag, Linkbundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (deepLink != null && deepLink.contains("http://redirect.example/openurl2/")) {
                // Redirect links that are not on links.example reach handleDeeplink with an empty
                // title.
                String title = "";
                handleDeeplink(deepLink, title, this);
                try {
                    Bundle Linkbundle = new Bundle();
                    Linkbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                    String logTag = "notificationDeeplinkOpened";
                    Analytics.logEvent(logTag, Linkbundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value != null) {
            if (!value.isEmpty()) {

            } else {

            }
        }
        // Without a deep link, either the full-app offer or the remote splash dialog is shown.
        try {
            // total_appload is only read in this class, with a default of 1.
            Log.d("total_appload", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("total_appload", 1) + "");
            // Skipped for the one-time notification, on open count 2, and whenever a deep link
            // exists.
            if (!this.getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)
                    && !(this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) == 2)
                    && (deepLink == null || deepLink.isEmpty())) {
                // Non-buyers see the seven-day offer on every third load (total_appload 3, 6, 9 …)
                // unless showSevenDayFullAppConsumable is false; otherwise the splash path runs.
                if (!this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("purchased", false)
                        && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                        && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                        && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)
                        && this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("total_appload", 1) % 3 == 0
                        && this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("showSevenDayFullAppConsumable", true)) {
                    try {
                        Bundle Premiumbundle = new Bundle();
                        Premiumbundle.putString("language", this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics Analytics = FirebaseAnalytics.getInstance(this);
                        String logTag = "fullAppPopupShowed";
                        Analytics.logEvent(logTag, Premiumbundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Still subject to showPremiumDialog's price check.
                    this.showPremiumDialog();
                } else {
                    try {
                        String packagename = this.getPackageName();
                        // The splash runs at most once per process and only while a home-like tab
                        // is selected for this package.
                        switch (packagename) {
                            case "baby.led.weaning.cookbook":
                                // This package treats newHome and babyLed as home.
                                if (!splashShown && (bottomNavigationView.getSelectedItemId() == R.id.newHome
                                        || bottomNavigationView.getSelectedItemId() == R.id.babyLed || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                                        || navigationView.getMenu().findItem(R.id.babyLed).isChecked())) {
                                    new SplashTask().execute();
                                    // Set when the task starts, not when the dialog shows, so a
                                    // failed load is not retried in this process.
                                    splashShown = true;
                                }
                                break;
                            case "academy.learn.piano":
                            case "learn.crafts.diy.arts":
                            case "meditate.sleep.relax.app":
                            case "animedrawing.tutorial.stepbystep":
                                // The four course packages treat newHome and dietListFragment as
                                // home.
                                if (!splashShown && (bottomNavigationView.getSelectedItemId() == R.id.newHome
                                        || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.newHome).isChecked()
                                        || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())) {
                                    new SplashTask().execute();
                                    splashShown = true;
                                }
                                break;
                            default:
                                // All other packages require newHome.
                                if (!splashShown && (bottomNavigationView.getSelectedItemId() == R.id.newHome || navigationView.getMenu().findItem(R.id.newHome).isChecked())) {
                                    new SplashTask().execute();
                                    splashShown = true;
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Log.d("notshowingsplash", "true " + this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing extra becomes an empty string.
            final String receivedCardView = this.getIntent().getStringExtra("fromCardView") != null ? this.getIntent().getStringExtra("fromCardView") : "";
            // Premium onboarding opens for non-buyers on even open counts above 2, or when started
            // with fromCardNotifyPremium, unless the link mentions PageArticle. Example: counts 4,
            // 6 and 8 qualify, 2 does not.
            if (((this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) > 2 &&
                    this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) % 2 == 0) ||
                    receivedCardView.equals("fromCardNotifyPremium"))
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("purchased", false)
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                    && !this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) &&
                    !this.deepLink.contains("/PageArticle")) {
                // getSimCountryIso gives a lowercase two-letter code, or an empty string without a
                // SIM.
                final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                final String countryCodeValue = tm.getSimCountryIso();
                final Intent intent = new Intent(this, OnBoardingMainActivity.class);
                // A substring test on one comma-separated string; the empty code is excluded
                // first, so "us" matches and "" does not.
                if (!countryCodeValue.isEmpty() && "us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro".contains(countryCodeValue)) {
                    final Random random = new Random();
                    // Listed countries pick one of three cases with equal chance; each stores a
                    // PremiumBuyFrom label and passes a fromCardView extra.
                    final int i = random.nextInt(3);
                    if (i == 0) {
                        this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                        intent.putExtra("fromCardView", "fromCardRibson");
                    } else if (i == 1) {
                        this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom",
                                "PremiumBuyFromNotifyPremium").apply();
                        intent.putExtra("fromCardView", "fromCardNotifyPremium");
                    } else {
                        this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                        intent.putExtra("fromCardView", "fromCardView");
                    }
                } else {
                    final Random random = new Random();
                    // Other countries: 1 in 5 for each of the first two cases and 3 in 5 for the
                    // last.
                    final int i = random.nextInt(5);
                    if (i == 0) {
                        this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromRibson").apply();
                        intent.putExtra("fromCardView", "fromCardRibson");
                    } else if (i == 1) {
                        this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom",
                                "PremiumBuyFromNotifyPremium").apply();
                        intent.putExtra("fromCardView", "fromCardView");
                    } else {
                        this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putString("PremiumBuyFrom",
                                "PremiumBuyFromOpenApp").apply();
                        intent.putExtra("fromCardView", "fromCardNotifyPremium");
                    }
                }
                // Opens onboarding on top of this activity.
                this.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acknowledges a purchased item if needed, then shows a dialog by product id: premium ids
     * (without "article" or "assistant") set premium and restart MainActivity, article ids unlock
     * articles and restart through SplashScreen, and unlockappfull ids go to onboarding. Pending
     * purchases get a notice only.
     */
    void handlePurchase(Purchase purchase) {
        try {
            // State 1 is PURCHASED.
            if (purchase.getPurchaseState() == 1) {
                // Purchases left unacknowledged are refunded by the billing service after a few
                // days, so every purchased item is acknowledged here.
                if (!purchase.isAcknowledged()) {
                    final com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                            com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);
                }
                // Only the first product id of the purchase is checked.
                String sku = (String) purchase.getProducts().get(0);

                // Checks run in order: an id containing both "premium" and "unlockappfull" takes
                // this branch, not the later one.
                if ((sku != null && sku.contains("premium")) && (sku != null && !sku.contains("article") && !sku.contains("assistant"))) {
                    try {

                        // The dialog appears only on the first move to premium in this process;
                        // the flags are set either way.
                        if (!(ApiClient.premium)) {
                            ApiClient.premium = true;

                            // Non-cancelable, so OK is the only way out, and it restarts the
                            // activity.
                            final AlertDialog theWelcomeDialog = new AlertDialog.Builder(this)
                                    .setCancelable(false)
                                    .setTitle(R.string.welcome_premium)
                                    .setMessage(R.string.welcome_premium_message)
                                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, final int i) {
                                            try {
                                                ApiClient.premium = true;
                                                prefs.edit().putBoolean("premiumapp", true).apply();
                                                // Restarting MainActivity makes onCreate read
                                                // premiumapp again and apply the premium theme.
                                                Intent dl = new Intent(MainActivity.this, MainActivity.class);
                                                dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                dl.putExtra("target", "none");
                                                finish();
                                                MainActivity.this.startActivity(dl);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .create();
                            theWelcomeDialog.show();

                        }
                        // Set for every premium id, including when the dialog was skipped.
                        ApiClient.premium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (sku != null && sku.contains("article")) {
                    // Article ids unlock articles and restart through SplashScreen with a
                    // PageArticle link.
                    AlertDialog Gotodialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.congrats).setMessage(
                            getString(R.string.all_articles_unlocked)).setPositiveButton(
                            getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, final int i) {
                                    try {
                                        // The link extra makes the restarted app open the article
                                        // tab.
                                        Intent dl = new Intent(MainActivity.this, SplashScreen.class);
                                        dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        dl.putExtra("target", "none");
                                        dl.putExtra("link", "links.example/PageArticle");
                                        finish();
                                        MainActivity.this.startActivity(dl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create();
                    Gotodialog.show();
                } else if (sku != null && sku.contains("unlockappfull")) {
                    // Full-app ids show the welcome message and then open onboarding.
                    AlertDialog Gotodialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.welcome_premium).setMessage(
                            getString(R.string.welcome_premium_message)).setPositiveButton(getString(R.string.ok_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, final int i) {
                                    try {
                                        // Onboarding opens in place of this activity, which
                                        // finishes first.
                                        Intent dl = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                                        dl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        dl.putExtra("target", "none");
                                        finish();
                                        MainActivity.this.startActivity(dl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create();
                    Gotodialog.show();
                }

                // Every non-article id, including assistant ones, sets premium and logs a purchase
                // event.
                if (sku != null && !sku.isEmpty() && !sku.contains("article")) {
                    try {

                        ApiClient.premium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ApiClient.logEvent("Premium purchased",
                                ApiClient.country,
                                "PREMIUM",
                                false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (purchase.getPurchaseState() == 2) {
                new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create()
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the deprecated active-network info; if the lookup throws it returns true.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return true;
    }

    /**
     * Initialises the ads SDK; the completion status is ignored.
     */
    private void initMobileAds() {

        MobileAds.initialize(this, status -> {
        });
    }

    /**
     * Loads one interstitial when none is held. Success stores it and sets adLoaded; failure
     * clears both. adLoaded is static and shared by every instance, while interstitialAd belongs
     * to the instance that loaded it.
     */
    public void loadInterstitialAd() {
        try {
            // While true, no new request is made from any instance.
            if (!adLoaded) {
                final com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                com.google.android.gms.ads.interstitial.InterstitialAd.load(this,
                        getResources().getString(R.string.interstitial_ad_id), adRequest,
                        new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("showads", loadAdError.toString());
                                // Clearing adLoaded allows the next call to try again.
                                MainActivity.setInterstitialAd(MainActivity.this, null);
                                MainActivity.setAdLoaded(false);
                            }

                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                                // Stored through the static helper on this instance.
                                MainActivity.setInterstitialAd(MainActivity.this, ad);
                                MainActivity.setAdLoaded(true);
                                Log.i("showads", "onAdLoaded");
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an immediate update when one is available and records the version code, so onCreate
     * skips the check for this version from then on, whatever the user chooses.
     */
    private void onUpdateAvailable(final int versionCode, com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                // Immediate mode takes over the screen until the update finishes or is cancelled.
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQUEST_CODE_UPDATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Saved even if starting the flow threw.
                this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putInt("updateVersionCode", versionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onResume; resumes an immediate update that was started but not finished.
     */
    private void onUpdateDownloaded(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        try {
            // This state means an update started through startUpdateFlowForResult is still
            // running.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, REQUEST_CODE_UPDATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the remote splash message and shows it as a dialog on the home tab.
    public class SplashTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in doInBackground and read in onPostExecute.
         */
        String url;
        /**
         * Splash fields are filled from the chosen response object in the callback.
         */
        String splashMessage = "";
        String splashType = "";
        String splashUrlTarget = "";
        String splashFragment = "";
        String splashImage = "";
        String splashButton = "";
        String splashUnlimited = "0";
        /**
         * Becomes true only when the message is new or marked unlimited.
         */
        Boolean splashShouldShow = false;

        SplashTask() {
        }

        /**
         * Only builds the URL off the main thread; no request is made here.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {


                // appQuery supplies this app's query parameters.
                url = "https://splash.example/splash.php" + apiClient.appQuery(getApplicationContext());

                url += "&apppage=home";

                // firstAppLaunch adds pass=1 on the first request ever and is cleared at once.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    url += "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                Log.e("notshowingsplash", "url : " + url);
                Log.e("showads splash", "url : " + url);
                // The application context is used, so the request is not tied to this activity.
                final com.koushikdutta.ion.builder.Builders.Any.B jsonRequest = com.koushikdutta.ion.Ion.with(MainActivity.this.getApplicationContext()).load(url)
                        .setTimeout(60000).setHeader("bolton", getString(R.string.colour));
                // The callback can arrive after this activity is paused or finished.
                jsonRequest.asJsonObject().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception error, final JsonObject result) {
                        try {
                            // A failed request gives a null result; the array lookup below then
                            // throws, the fallback also throws, and the callback returns.
                            Log.e("splash_url", "result : " + result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        // The first splash not yet shown (or marked unlimited) wins.
                        JsonObject splashDatas = null;
                        try {
                            // A missing "splashes" key makes size() throw, so the single "splash"
                            // object is used instead.
                            final com.google.gson.JsonArray splashesArray = result.getAsJsonArray("splashes");
                            for (int i = 0; i < splashesArray.size(); i++) {
                                String message = null;
                                try {
                                    message = splashesArray.get(i).getAsJsonObject().get("message").getAsString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String unlimited = null;
                                try {
                                    // A missing "unlimited" field leaves it null, which counts as
                                    // not unlimited.
                                    unlimited = splashesArray.get(i).getAsJsonObject().get("unlimited").getAsString();
                                } catch (Exception e) {
                                }
                                // messageSplash is a " | "-joined history of clicked messages; a
                                // message already in it is skipped unless unlimited is "true". A
                                // null message makes contains throw, which switches to the
                                // fallback object.
                                if (!(prefs.getString("messageSplash", "empty").contains(message)) || (unlimited != null && unlimited.equals("true"))) {
                                    splashDatas = splashesArray.get(i).getAsJsonObject();
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            try {
                                // The fallback "splash" object is used whether or not it was
                                // clicked before; the later history check still applies.
                                splashDatas = result.getAsJsonObject("splash");
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // Null when every message was already clicked.
                        if (splashDatas != null) {
                            try {
                                // All four fields must exist; a missing one throws and skips the
                                // remote flags below as well.
                                splashMessage = splashDatas.get("message").getAsString();
                                splashImage = splashDatas.get("image").getAsString();
                                splashButton = splashDatas.get("button").getAsString();
                                splashUnlimited = "0";
                                splashType = splashDatas.get("type").getAsString();

                                try {
                                    // Remote flags come from the same response: showAds (default
                                    // false, forced false after a remove-ads purchase),
                                    // showAssistant (default false) and showNewAndHot (default
                                    // true).
                                    boolean showAds = false;
                                    final JSONObject resultJson = new JSONObject(result.toString());
                                    if (resultJson.has("showAds")) {
                                        showAds = resultJson.getBoolean("showAds");
                                    }
                                    // Written on every response that reaches this point.
                                    MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", showAds)
                                            .apply();
                                    // A remove-ads purchase overrides the remote value.
                                    if (MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).getBoolean("removeAdsPurchased", false)) {

                                        MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", false)
                                                .apply();
                                    }
                                    Log.d("remoteCon", "3 showads: " + showAds);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    boolean showAssistant = false;
                                    final JSONObject resultJson = new JSONObject(result.toString());
                                    if (resultJson.has("showAssistant")) {
                                        showAssistant = resultJson.getBoolean("showAssistant");
                                    }
                                    MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).edit().putBoolean("showAssistant", showAssistant)
                                            .apply();
                                    Log.d("remoteCon", "3 showAssistant: " + showAssistant);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Unlike the other two flags, a response without the key keeps
                                    // the community item visible.
                                    boolean showNewAndHot = true;
                                    final JSONObject resultJson = new JSONObject(result.toString());
                                    if (resultJson.has("showNewAndHot")) {
                                        showNewAndHot = resultJson.getBoolean("showNewAndHot");
                                    }
                                    MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).edit().putBoolean("showNewAndHot", showNewAndHot)
                                            .apply();
                                    Log.d("remoteCon", "3 showNewAndHot: " + showNewAndHot);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        try {
                            // Rewrites the redirect prefix the same way as handleDeeplink.
                            if (splashType.contains("http://redirect.example/")) {
                                splashType = splashType.replace("http://redirect.example/", "links.example");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // url and inapp types need their target field; a missing one throws
                            // and the callback returns. With no splash chosen the type is empty
                            // and this block is skipped.
                            if (splashType != null && !splashType.equals("null") && !splashType.isEmpty()) {
                                if (splashType.toLowerCase().equals("url")) {
                                    splashUrlTarget = splashDatas.get("url").getAsString();
                                } else if (splashType.toLowerCase().equals("inapp")) {
                                    splashFragment = splashDatas.get("fragment").getAsString();
                                }
                                try {
                                    // A missing "unlimited" field counts as "false".
                                    unlimitedFlag = splashDatas.get("unlimited").getAsString();
                                } catch (Exception e) {
                                    unlimitedFlag = "false";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // Every string contains the empty string, so with no splash chosen the
                            // message is empty and shows only when unlimitedFlag is "true".
                            if (prefs.getString("messageSplash", "empty").
                                    contains(splashMessage)) {
                                if (unlimitedFlag != null && unlimitedFlag.equals("true")) {
                                    splashShouldShow = true;
                                }
                            } else {
                                // A message not yet in the history is always shown.
                                splashShouldShow = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Stops here before any dialog is built.
                            if (!splashShouldShow) {
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                        try {
                            // Built now, but shown only after its image has loaded.
                            splashDialog = new Dialog(MainActivity.this);
                            try {
                                // A transparent window background lets the layout's own shape
                                // show.
                                splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            splashDialog.setCancelable(true);
                            try {
                                splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Must follow requestWindowFeature above.
                            splashDialog.setContentView(R.layout.flash_dialog_new);
                            ImageView flashButton = (ImageView) splashDialog.findViewById(R.id.flashButton);
                            ImageView imageFlash = (ImageView) splashDialog.findViewById(R.id.imageFlash);
                            TextView textFlash = (TextView) splashDialog.findViewById(R.id.textFlash);
                            TextView buttonText = (TextView) splashDialog.findViewById(R.id.buttonText);
                            ImageView flashClose = (ImageView) splashDialog.findViewById(R.id.flashClose);
                            textFlash.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                            textFlash.setText(splashMessage);

                            buttonText.setText(splashButton);
                            try {
                                buttonText.setTypeface(getRobotoTypeface(getApplicationContext()));
                                textFlash.setTypeface(getRobotoTypeface(getApplicationContext()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                imageFlash.setClipToOutline(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.e("splash_url", "resourse start image: " + splashImage);
                            // onSuccess shows the dialog only while the activity is not paused and
                            // a home-like tab is still selected; onError leaves it hidden.
                            com.squareup.picasso.Picasso.get().load(splashImage).into(imageFlash, new com.squareup.picasso.Callback() {
                                @Override
                                public void onError(Exception e) {
                                    Log.e("splash_url", "resourse failed");
                                }

                                @Override
                                public void onSuccess() {
                                    try {
                                        Log.e("splash_url", "resourse ready");
                                        // The four course packages count newHome and
                                        // dietListFragment as home.
                                        if ((getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts")
                                                || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep"))
                                                && (bottomNavigationView.getSelectedItemId() == R.id.newHome
                                                || bottomNavigationView.getSelectedItemId() == R.id.dietListFragment
                                                || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked()
                                                || getNavigationView(MainActivity.this).getMenu().findItem(R.id.dietListFragment).isChecked())
                                                && !isActivityPaused(MainActivity.this)) {
                                            splashDialog.show();
                                        }
                                        // This package counts newHome and babyLed as home; all
                                        // others require newHome.
                                        if (getPackageName().equals("baby.led.weaning.cookbook")) {
                                            if ((bottomNavigationView.getSelectedItemId() == R.id.newHome
                                                    || bottomNavigationView.getSelectedItemId() == R.id.babyLed
                                                    || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked()
                                                    || getNavigationView(MainActivity.this).getMenu().findItem(R.id.babyLed).isChecked())
                                                    && !isActivityPaused(MainActivity.this)) {
                                                splashDialog.show();
                                            }
                                        } else if ((bottomNavigationView.getSelectedItemId() == R.id.newHome
                                                || getNavigationView(MainActivity.this).getMenu().findItem(R.id.newHome).isChecked())
                                                && !isActivityPaused(MainActivity.this)) {
                                            splashDialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                    try {
                                        // Logged whether or not the dialog was actually shown.
                                        ApiClient.logEvent("Splash dialog shown", splashMessage, "AppVersion: " + apiClient.version, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Log.e("splash_url", "resourse end after image ");

                            // Closing does not add the message to messageSplash, so it can be
                            // offered again on a later run.
                            flashClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // cancel also dismisses the dialog.
                                        splashDialog.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        ApiClient.logEvent("Splash dialog Cancelled", splashMessage, "AppVersion: " + apiClient.version, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Shared by the button and the image.
                            final View.OnClickListener actionListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Clicking records the message; example: history "empty"
                                        // becomes "empty | Hello", and later runs skip "Hello"
                                        // unless it is unlimited.
                                        prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + splashMessage).apply();
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }

                                    try {
                                        try {
                                            ApiClient.logEvent("Splash dialog clicked", splashMessage, "AppVersion: " + apiClient.version, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // An empty type records the click and does nothing else.
                                        if (splashType == null || splashType.equals("null") || splashType.isEmpty()) return;
                                        if (splashType.toLowerCase().equals("url")) {
                                            // Targets containing links.example go to
                                            // handleDeeplink; any non-empty target is then also
                                            // passed to ACTION_VIEW below.
                                            if (splashUrlTarget != null && splashUrlTarget.contains("links.example")) {
                                                handleDeeplink(splashUrlTarget, "", MainActivity.this);
                                            }
                                            // Any non-empty target is opened with ACTION_VIEW.
                                            if (splashUrlTarget != null && !splashUrlTarget.isEmpty()) {
                                                final Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW);
                                                mBrowserIntent.setData(Uri.parse(splashUrlTarget));
                                                try {
                                                    MainActivity.this.startActivity(mBrowserIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            try {
                                                splashDialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (splashType.toLowerCase().equals("display")) {
                                            try {
                                                splashDialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (splashType.toLowerCase().equals("inapp")) {
                                            // inapp targets are routed through handleDeeplink
                                            // after the scheme rewrite.
                                            if (splashFragment != null && !splashFragment.isEmpty()) {
                                                if (splashFragment.contains("camscheme://app")) {
                                                    splashFragment = splashFragment.replace("camscheme://app", "links.example");
                                                }
                                                if (splashFragment.contains("links.example")) {
                                                    handleDeeplink(splashFragment, "", MainActivity.this);
                                                }
                                            }
                                            try {
                                                splashDialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // Both views trigger the same action.
                            flashButton.setOnClickListener(actionListener);
                            imageFlash.setOnClickListener(actionListener);

                        } catch (Exception dialogException) {
                            Log.e("splash_url", "resourse error: " + dialogException.getMessage());
                            dialogException.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {


        }
    }

    /**
     * Marks the instance destroyed, shuts down ApiClient's worker and sets AppState.state to 1,
     * all before super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        try {
            this.destroyed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Throws into its catch if apiClient was never created.
            apiClient.worker.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // A process-wide value, set whenever any MainActivity is destroyed.
            AppState.state = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called last, after the cleanup steps.
        super.onDestroy();
    }

    /**
     * Marks the activity paused so a late image load does not show the splash, and dismisses any
     * splash that is showing; it is not shown again on resume.
     */
    @Override
    protected void onPause() {
        // super is called first, as the platform requires for onPause.
        super.onPause();
        try {
            isPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The null check covers runs where no splash task was started.
            if (splashDialog != null && splashDialog.isShowing())
                splashDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles streak milestones, fixes a stale onboarding tab, consumes a one-shot premium request
     * and resumes any unfinished update.
     */
    @Override
    protected void onResume() {
        // Celebrates streak milestones with a dialog.
        try {
            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts")
                    && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                // streakIncreased is consumed at once, so each increase is checked only on the
                // next resume.
                if (getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getBoolean("streakIncreased", false)) {
                    getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit().putBoolean("streakIncreased", false).apply();
                    // Defaults to 0, which is not a milestone.
                    int currentStreak = getSharedPreferences(this.getPackageName(), MODE_PRIVATE).getInt("VideoStreakCount", 0);
                    // Milestones map by position to names and images: a streak of 7 is index 4,
                    // giving the fifth name and "5.png".
                    List<Integer> celebratedNumbers = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
                    // Counts between milestones, such as 4 or 8, show nothing.
                    if (celebratedNumbers.contains(currentStreak)) {
                        int index = celebratedNumbers.indexOf(currentStreak);
                        List<String> customNames = Arrays.asList(
                                "Radiant Beginnings",
                                "Joyful Success Duet",
                                "Triumphant Harmony",
                                "Ascending Bliss",
                                "Lucky Streak Symphony",
                                "Perfect Ten Euphoria",
                                "Marvelous Month Milestone",
                                "Fortune Flourish Fiesta",
                                "Endurance Odyssey of Joy",
                                "Quarter Quest Jubilation",
                                "Century of Cheerful Dedication",
                                "Half-Year Heroic Highs",
                                "Tenacious Trail of Happiness",
                                "Triple Century Jubilance",
                                "Yearlong Victory Voyage"
                        );
                        // Image names are 1-based: index 0 gives "1.png".
                        String imageName = (index + 1) + ".png";

                        // This activity is passed as both constructor arguments.
                        Dialog dialog = new StreakDialog(this, this, customNames.get(index), currentStreak, imageName);
                        dialog.create();
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Re-read because the form factor may differ after configuration changes.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the onboarding item is selected when returning here, both menus switch back to
            // newHome.
            if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null) {
                if (bottomNavigationView.getSelectedItemId() == R.id.onBoardingMainActivity || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()) {
                    bottomNavigationView.setSelectedItemId(R.id.newHome);
                    navigationView.getMenu().findItem(R.id.newHome).setChecked(true);
                    navController.navigate(R.id.newHome, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // showPremium is a one-shot request, cleared before onboarding opens.
            if (prefs.getBoolean("showPremium", false)) {
                prefs.edit().putBoolean("showPremium", false).apply();
                this.openOnboarding(ApiClient.premiumProductId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Cleared before super.onResume.
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the steps above that change menus and dialogs.
        super.onResume();
        try {
            // Non-null only when onCreate created an update manager for this version.
            if (updateManager != null) {
                updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateDownloaded(appUpdateInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Downloads the course list and stores the raw response body under courseVisibility; failures
     * leave the previous value.
     */
    public void fetchCourseVisibility() {
        try {
            // courseQuery supplies the rest of the query string.
            String urlUse = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list" + apiClient.courseQuery(this);

            // The appname=list parameter is appended a second time.
            urlUse += "&appname=list";
            final String url = urlUse;
            Log.d("afwefawe", "courses: " + url);
            // The response arrives asynchronously through the shared HTTP client.
            apiClient.httpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                    try {
                        final String result = new String(responseBody);
                        // Decoded with the platform default charset and stored as is, without
                        // parsing.
                        MainActivity.this.getSharedPreferences(MainActivity.this.getPackageName(), MODE_PRIVATE).edit()
                                .putString("courseVisibility", result).apply();
                        Log.d("afwefawe", "data is: " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
