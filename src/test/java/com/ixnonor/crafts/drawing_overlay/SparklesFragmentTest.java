package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;

import comics.toon.superheros.daily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparklesFragmentTest {
    @Test
    public void generateAndDrawingOpenTheirScreens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SparklesFragment()).commitNow();
        View generate = host.findViewById(R.id.imageGenerateLayout);
        View drawing = host.findViewById(R.id.imageDrawingLayout);

        generate.performClick();
        assertEquals(AnimeGeneratorActivity.class.getName(), next(host));
        drawing.performClick();
        assertEquals(TracingInfoActivity.class.getName(), next(host));

        host.getSharedPreferences(host.getPackageName(), 0).edit().putBoolean("TracingInfoPageShown", true).apply();
        drawing.performClick();
        assertEquals(DrawingImageListActivity.class.getName(), next(host));
    }

    private static String next(FragmentActivity host) {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }
}
