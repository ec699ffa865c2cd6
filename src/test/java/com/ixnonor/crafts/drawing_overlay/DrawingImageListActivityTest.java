/*
 * Checks the drawing image list. Categories fetched at start fill a RecyclerView, and a tapped
 * image opens the option chooser with its link. A category list cached in shared preferences with
 * its fetch date is shown first, and is fetched again only when that date is not today. Both tests
 * share the app's preferences file and its "tracingImagesJson" and "lastFetchDate" keys, so the
 * cache must be written before the activity is built.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingImageListActivityTest {
    /**
     * This is the same file the app uses: it is named after the package and opened in private mode
     * 0.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    /**
     * Uses the same format as the stored "lastFetchDate", so an equal value means a fetch ran
     * today.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    /**
     * One category with no images, which is easy to tell apart from the fetched list.
     */
    private static final String OLD = "[{\"category\":\"old\",\"name\":\"Old\",\"images\":[]}]";

    @Before
    public void start() {
        // The category assertions below expect ContentServer to be running before the activity
        // starts.
        ContentServer.start();
    }

    private static RecyclerView list(DrawingImageListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.categoryRecyclerView);
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null. A height of 3000 pixels leaves room for
        // every row checked here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.categoryName)).getText().toString();
    }

    @Test
    public void categoriesFromTheServerAndATapOpensTheImage() throws Exception {
        DrawingImageListActivity activity = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.categoryRecyclerView);
        // The adapter appears only after the fetch finishes, so this waits for it (up to about
        // five seconds) before laying out.
        assertTrue(Pictures.idleUntil(() -> categories.getAdapter() != null));
        RecyclerView list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Superheroes", name(list, 0));
        assertEquals(today, prefs.getString("lastFetchDate", ""));

        // Row 1 holds two image views. Clicking the second must start OptionChooserActivity
        // carrying that image's link in "imageLink".
        ViewGroup images = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.categoryImages);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionChooserActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://images.example/img/green.png", image.getStringExtra("imageLink"));

        activity.findViewById(R.id.button_gallery).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("fromGallery", false));
    }

    @Test
    public void theCacheShowsAtOnceAndIsRefreshedOnceADay() throws Exception {
        prefs.edit().putString("tracingImagesJson", OLD).putString("lastFetchDate", today).commit();
        DrawingImageListActivity activity = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
        assertEquals("Old", name(list(activity), 0));
        // A condition that never holds makes this idle for all 100 rounds of 50 ms. That gives any
        // unwanted refetch time to overwrite the cache, which must still equal OLD afterwards.
        Pictures.idleUntil(() -> false);
        assertEquals(OLD, prefs.getString("tracingImagesJson", ""));

        // An old fetch date makes the next start fetch again.
        prefs.edit().putString("lastFetchDate", "2000-01-01").commit();
        activity = Robolectric.buildActivity(DrawingImageListActivity.class).setup().get();
        assertTrue(Pictures.idleUntil(() -> prefs.getString("tracingImagesJson", "").contains("Superheroes")));
        assertEquals(today, prefs.getString("lastFetchDate", ""));
        RecyclerView list = list(activity);
        // The fresh data reached the cache, but this screen still shows the single cached row it
        // loaded first.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Old", name(list, 0));
    }
}
