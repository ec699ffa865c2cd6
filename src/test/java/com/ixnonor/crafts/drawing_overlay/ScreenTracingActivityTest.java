/*
 * Opens the screen tracing activity on the test square and checks how its overlay image responds
 * to touch, the lock button, the opacity and zoom bars, and the sliding control panel. The lock is
 * shared state: while it is on, the zoom bar is disabled and drags are refused, and unlocking
 * restores both.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import comics.toon.superheros.daily.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTracingActivityTest {
    /**
     * Each call writes a fresh test square and passes its uri as "bitmap_uri".
     */
    private ScreenTracingActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ScreenTracingActivity.class)
                .putExtra("bitmap_uri", Pictures.squarePng(context).toString());
        return Robolectric.buildActivity(ScreenTracingActivity.class, intent).setup().get();
    }

    @Test
    public void overlayDragsLocksAndThePanelSlides() throws Exception {
        ScreenTracingActivity activity = open();
        ImageView overlay = activity.findViewById(R.id.overlay_image);
        SeekBar zoom = activity.findViewById(R.id.zoom_seekbar);
        // The picture loads in the background, so this waits until the overlay holds a drawable.
        assertTrue(Pictures.idleUntil(() -> overlay.getDrawable() != null));

        // A press at (10, 10) followed by a move to (40, 30) must shift the overlay by the
        // difference, 30 and 20.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 30, 0));
        assertEquals(30f, overlay.getTranslationX(), 0.01f);
        assertEquals(20f, overlay.getTranslationY(), 0.01f);

        activity.findViewById(R.id.lockImageView).performClick();
        assertFalse(zoom.isEnabled());
        // Progress 75 would mean scale 2 on an enabled bar, but the locked bar must leave the
        // scale at 1.
        zoom.setProgress(75);
        assertEquals(1f, overlay.getScaleX(), 0.001f);
        // A drag while locked is not consumed, and the translation stays where it was.
        assertFalse(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 90, 0)));
        assertEquals(30f, overlay.getTranslationX(), 0.01f);
        activity.findViewById(R.id.lockImageView).performClick();
        assertTrue(zoom.isEnabled());

        activity.findViewById(R.id.arrowImageView).performClick();
        // Half a second lets the slide animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        float hidden = activity.findViewById(R.id.seekbarLayout).getTranslationY();
        // The panel slides down by its height minus 56 dp, leaving a 56 dp strip on screen.
        // Density converts dp into the pixels translationY uses.
        float peek = 56 * activity.getResources().getDisplayMetrics().density;
        assertEquals(activity.findViewById(R.id.seekbarLayout).getHeight() - peek, hidden, 0.5f);
        activity.findViewById(R.id.arrowImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, activity.findViewById(R.id.seekbarLayout).getTranslationY(), 0.01f);
    }

    @Test
    public void barsMapToOpacityAndZoom() throws Exception {
        ScreenTracingActivity activity = open();
        ImageView overlay = activity.findViewById(R.id.overlay_image);
        SeekBar opacity = activity.findViewById(R.id.opacity_seekbar);
        SeekBar zoom = activity.findViewById(R.id.zoom_seekbar);
        // Zoom is linear, with scale = 0.5 + progress × 0.02: 0 gives 0.5, the default 25 gives 1,
        // 75 gives 2 and 100 gives 2.5.
        assertEquals(25, zoom.getProgress());
        assertEquals(1f, overlay.getScaleX(), 0.001f);

        opacity.setProgress(50);
        // Opacity maps 0–100 onto alpha 0–255: 50 gives 127.5, which lands on 127.
        assertEquals(127, overlay.getImageAlpha());
        opacity.setProgress(0);
        assertEquals(0, overlay.getImageAlpha());
        zoom.setProgress(0);
        assertEquals(0.5f, overlay.getScaleY(), 0.001f);
        zoom.setProgress(100);
        assertEquals(2.5f, overlay.getScaleX(), 0.001f);
    }
}
