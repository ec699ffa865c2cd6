/*
 * Drives the main screen's BabyLed tab, the aerobics screen, the apps tab and the other-app screen
 * under Robolectric. For each one it checks which page the WebView loads, which daily pick is
 * stored in preferences and how the no-connection dialog behaves. server() starts the content
 * server and sets the static splash flag before every test. Each test then builds its screens
 * through Shell and reads results back through tab, url, until, offline and press. offline changes
 * the shadow ConnectivityManager's active network for the whole application, so a test that calls
 * offline(true) must call offline(false) before it expects a page to load.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import web.HomeWebViewClient;

/** J15 BabyLed, J16 aerobics, J23 apps tab, J24 other app; the cache, offline and no-apps rules. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    /**
     * Shared URL prefix: tests assert that a loaded URL starts with it and then check only the
     * extra appname parameter appended after it.
     */
    static final String PAGE = "file:///android_asset/onboarding/newhome.html?appname=comics.toon.superheros.daily&";

    /**
     * splashShown is static, so it is set here before every test instead of depending on the value
     * an earlier test left.
     */
    @Before
    public void server() {
        ContentServer.start();
        MainActivity.splashShown = true;
    }

    /**
     * Checks the condition up to 100 times with Shell.idle(50) between checks, then asserts it
     * once more, so a condition that never becomes true fails the test.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Shell.idle(50);
        assertTrue(done.getAsBoolean());
    }

    static Fragment tab(MainActivity main) {
        // Goes from the NavHostFragment in main_content_fragment to its child manager's primary
        // navigation fragment, which is the tab now shown; if the host fragment is missing, the
        // chained call throws NullPointerException.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static String url(View root) {
        // Returns null while the WebView exists but has loaded nothing, which the offline test
        // relies on.
        return shadowOf((WebView) root.findViewById(R.id.newHome_webView)).getLastLoadedUrl();
    }

    /**
     * true sets the active network to null, false installs a connected Wi-Fi NetworkInfo, so code
     * that reads getActiveNetworkInfo sees the change.
     */
    static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Clicks the given button, for example AlertDialog.BUTTON_POSITIVE, on the most recent dialog,
     * then idles so a retry or finish triggered by the click runs before the caller asserts.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Shell.idle(50);
    }

    @Test
    public void babyLedTabLoadsItsPageOnceFreshAndStoresTheDailyPick() {
        MainActivity main = Shell.main(null);
        // The flag is set after the activity is built but before navigating, so the BabyLed tab is
        // the code that reads it and then resets it to false.
        MainActivity.clearCacheOnLoad = true;
        main.navController.navigate(R.id.babyLed);
        Shell.idle(50);
        WebView page = tab(main).getView().findViewById(R.id.newHome_webView);
        assertTrue(url(tab(main).getView()).startsWith("file:///android_asset/babyled/index.html?appname=comics.toon.superheros.daily&"));
        // LOAD_DEFAULT here, together with the flag reading false afterwards, shows that the
        // clear-cache request was used once and then dropped.
        assertEquals(WebSettings.LOAD_DEFAULT, page.getSettings().getCacheMode());
        assertFalse(MainActivity.clearCacheOnLoad);
        assertTrue(shadowOf(page).getWebViewClient() instanceof HomeWebViewClient);
        // The daily pick is written asynchronously, so the test waits until randomCategory holds
        // one of the three known categories.
        until(() -> List.of("superheroes", "villains", "sidekicks").contains(Shell.prefs().getString("randomCategory", "")));
        // The URL is captured after the pick is stored, so the later comparison also covers the
        // query the pick may add.
        String first = url(tab(main).getView());
        main.navController.navigate(R.id.articleRead);   // away and back: the same page again
        Shell.idle(50);
        main.navController.popBackStack();
        Shell.idle(50);
        assertEquals(first, url(tab(main).getView()));
    }

    @Test
    public void aerobicsPageLoadsWithItsAppAndStoresItsDailyPick() {
        // The aerobics screen holds its page inside fragment_container, so url() looks for
        // newHome_webView starting from that container.
        AerobicActivity host = Shell.start(AerobicActivity.class, new Intent(RuntimeEnvironment.getApplication(), AerobicActivity.class));
        String url = url(host.findViewById(R.id.fragment_container));
        // The URL carries two appname parameters: the main package from PAGE, then the aerobics
        // app appended after it.
        assertTrue(url, url.startsWith(PAGE) && url.contains("&appname=aerobics.workout.weightloss"));
        until(() -> List.of("cardio", "dance", "stretching").contains(Shell.prefs().getString("randomAerobicCategory", "")));
    }

    @Test
    public void appsTabShowsTheCacheStoresTheServersGroupsAndAnAppOpensItsPage() {
        // Seeds a cached grouping of three groups where only the middle one has an app, so the
        // first and last groups cover the no-apps case before and after a group with apps.
        Shell.prefs().edit().putString("groupingDatas", "{\"home\":{\"groups\":[{\"name\":\"Cached\"},"
                + "{\"name\":\"Two\",\"apps\":[{\"name\":\"A\",\"packageName\":\"p.a\",\"color\":\"#3949AB\"}]},{\"name\":\"Three\"}]}}").commit();
        MainActivity main = Shell.main(null);
        // Rebuilds the main activity up to 40 more times until the bottom navigation holds the
        // groupingFragment item, because that item can be missing after a start.
        for (int i = 0; i < 40 && main.bottomNavigationView.getMenu().findItem(R.id.groupingFragment) == null; i++) main = Shell.main(null);
        main.bottomNavigationView.setSelectedItemId(R.id.groupingFragment);
        // Waits until the server's answer, recognised by a group name that only it contains, has
        // replaced the cached string in preferences.
        until(() -> Shell.prefs().getString("groupingDatas", "").contains("Draw and Paint"));
        RecyclerView list = tab(main).getView().findViewById(R.id.groupingRecyclerView);
        // The list is measured and laid out by hand in a tall 1080 by 5000 area so all three rows
        // are bound as children before they are counted.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        assertEquals(3, list.getChildCount());   // the cache, not the server's answer, until next time
        // no apps: none shown, also after a group with apps
        ViewGroup first = list.getChildAt(0).findViewById(R.id.group_apps), second = list.getChildAt(1).findViewById(R.id.group_apps);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.group_apps).getVisibility());
        assertEquals("A", ((TextView) second.getChildAt(0).findViewById(R.id.app_label)).getText().toString());
        // Clicking the first app in the second group must start OtherAppsActivity with that app's
        // package name in the appName extra.
        second.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p.a", next.getStringExtra("appName"));
    }

    @Test
    public void otherAppShowsThePageForItsAppAndRoutesItsLinks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherAppsActivity.class).putExtra("appName", "learn.crafts.diy.arts");
        OtherAppsActivity other = Shell.start(OtherAppsActivity.class, intent);
        WebView page = other.findViewById(R.id.newHome_webView);
        assertTrue(url(page), url(page).startsWith(PAGE) && url(page).endsWith("&appname=learn.crafts.diy.arts"));
        // route returns true for a link the client handles itself, and that link is passed to the
        // next started activity in its link extra.
        assertTrue(((HomeWebViewClient) shadowOf(page).getWebViewClient()).route("https://links.example/articles"));
        assertEquals("https://links.example/articles", shadowOf(other).getNextStartedActivity().getStringExtra("link"));
    }

    @Test
    public void offlineDialogsRetryLoadOrLeave() {
        // The first part opens the other-app screen offline, retries while still offline, then
        // retries once more after the network is back.
        offline(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherAppsActivity.class).putExtra("appName", "x.y");
        OtherAppsActivity other = Shell.start(OtherAppsActivity.class, intent);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(other.getString(R.string.no_connection), shadowOf(first).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);       // still offline: asked again
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // Nothing is loaded while offline, so the last loaded URL is still null;
        // android.R.id.content is used as the root to search for the WebView.
        assertEquals(null, url(other.findViewById(android.R.id.content)));
        offline(false);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(url(other.findViewById(android.R.id.content)).endsWith("&appname=x.y"));

        // Offline again, the negative button on the aerobics dialog finishes that activity.
        offline(true);
        AerobicActivity aerobic = Shell.start(AerobicActivity.class, new Intent(RuntimeEnvironment.getApplication(), AerobicActivity.class));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(aerobic.isFinishing());

        // On the main screen the same negative button does not finish the activity; it navigates
        // back to newTrackHomeFragment.
        MainActivity main = Shell.main(null);
        main.navController.navigate(R.id.babyLed);
        Shell.idle(50);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }
}
