/*
 * Robolectric tests of FavoriteActivity, which reads the favourites table and shows either an
 * empty layout or a list whose row taps start SecondMainActivity's player. save writes a row
 * straight into the "favorites" table. open starts a new FavoriteActivity each time, so it reads
 * the rows saved so far. tap clicks one row and returns the intent it started. Codes holding
 * "_shortsVideo" reach the player as a code and a category.
 */
package com.ixnonor.crafts.fragment.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.Shell;

import comics.toon.superheros.daily.R;

import helper.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J22 favourites: none, one, several; a tap opens the player page (shorts codes split). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    /** Nothing in the app saves favourites: they are put straight into its table. */
    static void save(String code, String title) {
        ContentValues row = new ContentValues();
        row.put("code", code);
        row.put("title", title);
        row.put("channel", "ToonTV");
        // ApiClient is built with nulls only to reach its database helper.
        new ApiClient(RuntimeEnvironment.getApplication(), null, null).database.getWritableDatabase().insert("favorites", null, row);
    }

    /** FavoriteActivity from the intent SettingsFragment sends. */
    static FavoriteActivity open() {
        return Shell.start(FavoriteActivity.class, new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
    }

    /** The player page a tap on the given row opens. */
    static Intent tap(FavoriteActivity favs, int row) {
        RecyclerView list = favs.findViewById(R.id.favoriteRecyclerView);
        list.getChildAt(row).performClick();
        return shadowOf(favs).getNextStartedActivity();
    }

    @Test
    public void noneOneOrSeveralFavouritesAndATapOpensThePlayer() {
        FavoriteActivity favs = open();
        // With no rows, the empty layout shows and the list is hidden.
        assertEquals(View.VISIBLE, favs.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, favs.findViewById(R.id.favoriteRecyclerView).getVisibility());

        save("abc", "Hero faces");
        favs = open();
        RecyclerView list = favs.findViewById(R.id.favoriteRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // One favourite gets a plain, non-grid layout; three get a grid.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        Intent player = tap(favs, 0);
        assertEquals("com.ixnonor.crafts.activity.SecondMainActivity", player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("playerfragment", false));
        // The three extras are joined, so one assertion checks the code, the title and the channel
        // that save gives every row.
        assertEquals("abc Hero faces ToonTV", player.getStringExtra("code") + " " + player.getStringExtra("title") + " " + player.getStringExtra("channel"));

        save("def", "Inking");
        save("ghi", "Panels");
        list = open().findViewById(R.id.favoriteRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void shortsCodesCarryTheirCategory() {
        save("xyz_shortsVideo", "Plain");
        save("abc_shortsVideo_villains", "Short");
        FavoriteActivity favs = open();
        // Row 0 holds the second row saved here, so the list does not follow the order of saving.
        Intent shorts = tap(favs, 0);
        assertTrue(shorts.getBooleanExtra("playerShortsFavfragment", false));
        // "abc_shortsVideo_villains" goes with the shorts flag as code "abc" and category
        // "villains".
        assertEquals("abc villains", shorts.getStringExtra("code") + " " + shorts.getStringExtra("category"));
        Intent plain = tap(favs, 1);
        assertTrue(plain.getBooleanExtra("playerfragment", false));
        // "xyz_shortsVideo" has no category part, so it goes as a plain video with code "xyz" and
        // no category extra.
        assertEquals("xyz", plain.getStringExtra("code"));
        assertNull(plain.getStringExtra("category"));
    }

    @Test
    public void offlineTheListWaitsAndCancelCloses() {
        save("abc", "Hero faces");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FavoriteActivity favs = open();
        assertNull(((RecyclerView) favs.findViewById(R.id.favoriteRecyclerView)).getAdapter());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shell.idle(20);
        assertTrue(favs.isFinishing());
    }
}
