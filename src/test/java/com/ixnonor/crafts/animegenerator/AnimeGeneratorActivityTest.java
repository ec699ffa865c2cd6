/*
 * Robolectric tests for saving generated art as favourites and listing it. generateAndSave taps
 * generate, answers the started picker with a square PNG Uri, checks that the image view has a
 * drawable, taps save and expects the save button disabled; favorites taps the favourites button
 * and builds the favourites screen from the intent that tap started. Saved paths are read back
 * from the animeImageFavorites JSON array in the package-named preferences.
 */
package com.ixnonor.crafts.animegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity;
import com.ixnonor.crafts.drawing_overlay.Pictures;

import comics.toon.superheros.daily.R;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimeGeneratorActivityTest {
    private static void generateAndSave(AnimeGeneratorActivity activity) throws Exception {
        activity.findViewById(R.id.generateButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // getNextStartedActivityForResult returns null if the click started no picker, and reading
        // its intent here would then fail.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Pictures.squarePng(activity)));
        assertTrue(((ImageView) activity.findViewById(R.id.generatedImageView)).getDrawable() != null);
        activity.findViewById(R.id.saveFavoriteButton).performClick();
        assertFalse(activity.findViewById(R.id.saveFavoriteButton).isEnabled());
    }

    private static RecyclerView favorites(AnimeGeneratorActivity generator) {
        generator.findViewById(R.id.favoritesButton).performClick();
        Intent intent = shadowOf(generator).getNextStartedActivity();
        // A new favourites activity is built from each call's intent, so its list reflects the
        // saves made so far.
        return Robolectric.buildActivity(AnimeFavoriteActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
    }

    @Test
    public void generatedArtIsSavedAndListedWithOneAndWithSeveral() throws Exception {
        AnimeGeneratorActivity activity = Robolectric.buildActivity(AnimeGeneratorActivity.class).setup().get();
        // Save stays disabled until an image is generated, and is disabled again after a save.
        assertFalse(activity.findViewById(R.id.saveFavoriteButton).isEnabled());
        generateAndSave(activity);
        JSONArray saved = new JSONArray(activity.getSharedPreferences(activity.getPackageName(), 0).getString("animeImageFavorites", "[]"));
        assertEquals(1, saved.length());
        assertTrue(new File(saved.getString(0)).length() > 0);
        RecyclerView one = favorites(activity);
        assertEquals(1, one.getAdapter().getItemCount());
        assertEquals(1, ((GridLayoutManager) one.getLayoutManager()).getSpanCount());

        // The pause puts the second save at a later clock reading than the first; two listed items
        // are expected afterwards.
        Thread.sleep(5);
        generateAndSave(activity);
        RecyclerView several = favorites(activity);
        assertEquals(2, several.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) several.getLayoutManager()).getSpanCount());
    }
}
