/*
 * Checks the sparkles tab of the main screen. Its generate tile opens the anime generator. Its
 * drawing tile opens the tracing intro until "TracingInfoPageShown" is set, and the drawing image
 * list after that.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.Shell;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparklesFragmentTest {
    @Test
    public void sparklesTabGeneratesAndDrawsIntroFirstThenTheList() {
        ContentServer.start();
        // A paid user gets the bar with the sparkles tab.
        Shell.prefs().edit().putBoolean("purchased", true).commit();
        MainActivity main = Shell.main(null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.sparklesFragment);
        // Lets the tab's fragment attach before its views are looked up.
        Shell.idle(50);
        View generate = main.findViewById(R.id.imageGenerateLayout);
        View drawing = main.findViewById(R.id.imageDrawingLayout);

        generate.performClick();
        assertEquals(AnimeGeneratorActivity.class.getName(), Shell.next(main));
        drawing.performClick();
        assertEquals(TracingInfoActivity.class.getName(), Shell.next(main));

        // Sets the flag directly, as the intro's Start button does, so the next tap skips the
        // intro.
        Shell.prefs().edit().putBoolean("TracingInfoPageShown", true).commit();
        drawing.performClick();
        assertEquals(DrawingImageListActivity.class.getName(), Shell.next(main));
    }
}
