/*
 * Robolectric tests of the articles tab inside MainActivity, each run after ContentServer.start()
 * so the tab's list request is answered locally. The tab keeps its state in the preferences from
 * Shell.prefs(): the cached list under "jsonval", the day it was fetched under "articleDataSeed"
 * and a count of articles read under "articleClickNumber". The tests seed and read these keys
 * directly, so the steps within a test must run in the order shown. open navigates to the tab and
 * waits for a list, lock reads a row's lock icon, and cache writes a list as if it had been
 * fetched on a given day.
 */
package com.ixnonor.crafts.fragment.article_read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.Shell;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20 articles tab: the list from the server, who may read, the day's cache, offline. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReadTest {
    /**
     * A list of one article with id 7, so a list taken from the cache shows a count of 1 where the
     * server's list shows 5.
     */
    static final String ONE = "[{\"id\":7,\"Author\":\"A\",\"Title\":\"Cached\",\"img\":[\"\"],\"decsription\":[\"c\"]}]";

    /** The articles tab opened as MainActivity's tab and /PageArticle open it (its nav destination). */
    static RecyclerView open(MainActivity main) {
        main.navController.navigate(R.id.articleRead);
        // Polls up to 100 times at 50 ms, about five seconds, until the tab has stored a list;
        // when a list is already cached the loop stops at once.
        for (int i = 0; i < 100 && Shell.prefs().getString("jsonval", "").isEmpty(); i++) Shell.idle(50);
        // A last idle lets the adapter bind the rows that lock and performClick reach through
        // getChildAt.
        Shell.idle(100);
        return main.findViewById(R.id.articleRecyclerView);
    }

    static int lock(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.articleLocked).getVisibility();
    }

    static void cache(String json, String day) {
        // Sets the read count to 2, the value the first test reaches after two taps, so the seeded
        // tab starts with the lock showing.
        Shell.prefs().edit().putString("jsonval", json).putInt("jsonvalLength", 1).putString("articleDataSeed", day)
                .putInt("articleClickNumber", 2).commit();
    }

    static String today() {
        // The same day format as the "articleDataSeed" value the tab writes after a fetch, which
        // the third test compares against.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    }

    @Before
    public void start() {
        ContentServer.start();
    }

    @Test
    public void firstTwoArticlesOpenThenTheRestAskForPremium() {
        MainActivity main = Shell.main(null);
        RecyclerView list = open(main);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.GONE, lock(list, 0));
        list.getChildAt(0).performClick();
        Shell.idle(20);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.activity.SecondMainActivity", page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("articlefragment", false));
        assertEquals("1", page.getStringExtra("id"));
        list.getChildAt(1).performClick();
        // Each tap that opens an article counts, so two taps leave the count at 2.
        assertEquals(2, Shell.prefs().getInt("articleClickNumber", 0));

        list = open(main);
        // Reopened with two reads used, the same row now shows the lock, and its tap leads to
        // onboarding instead of the article page.
        assertEquals(View.VISIBLE, lock(list, 0));
        list.getChildAt(0).performClick();
        assertEquals("com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity", Shell.next(main));
    }

    @Test
    public void premiumOrAnArticlePurchaseWithin14DaysUnlocks() {
        cache(ONE, today());
        MainActivity main = Shell.main(null);
        assertEquals(View.VISIBLE, lock(open(main), 0));
        Shell.prefs().edit().putBoolean("purchased", true).commit();
        assertEquals(View.GONE, lock(open(main), 0));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        Shell.prefs().edit().putBoolean("purchased", false)
                .putString("articlePurchaseDate", format.format(new Date(System.currentTimeMillis() - 13 * day))).commit();
        assertEquals(View.GONE, lock(open(main), 0));
        // A purchase 13 days old still unlocks the row; one 14 days and an hour old is past the
        // window, so the lock returns.
        Shell.prefs().edit().putString("articlePurchaseDate", format.format(new Date(System.currentTimeMillis() - 14 * day - 3600_000))).commit();
        assertEquals(View.VISIBLE, lock(open(main), 0));
    }

    @Test
    public void theCacheShowsAtOnceAndIsRefreshedOnceADay() {
        cache(ONE, today());
        MainActivity main = Shell.main(null);
        RecyclerView list = open(main);
        // Extra idling shows that no fetch happens while the seed day is today: the count stays at
        // the cached 1.
        Shell.idle(500);
        assertEquals(1, list.getAdapter().getItemCount());

        // A past seed day makes the tab fetch again, and the loop waits until the count leaves 1.
        cache(ONE, "01-Jan-2000");
        list = open(main);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 1; i++) Shell.idle(50);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(Shell.prefs().getString("jsonval", "").contains("Choosing your first pencils"));
        assertEquals(today(), Shell.prefs().getString("articleDataSeed", ""));
    }

    @Test
    public void offlineTheListWaitsForRetryAndCancelGoesHome() {
        cache(ONE, today());
        MainActivity main = Shell.main(null);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is how the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView list = open(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(list.getAdapter());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle(20);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retry while still offline brings up a new dialog rather than the list.
        assertNotSame(dialog, again);
        assertNull(list.getAdapter());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shell.idle(20);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
    }
}
