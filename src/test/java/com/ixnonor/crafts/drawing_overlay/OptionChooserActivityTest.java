/*
 * Drives the option chooser along its two entry paths, a gallery pick and a linked image, and
 * checks what it hands on. Each drawing button starts the next screen with a "bitmap_uri"; the
 * test reads it back through the content resolver and decodes it to compare pixels. The gallery
 * path runs from the picker result through background removal and sketch conversion to tracing.
 * The link path must load its picture in the background before tracing can start.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixnonor.crafts.activity.Shell;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealMediaImages.class)
public class OptionChooserActivityTest {
    private static OptionChooserActivity open(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionChooserActivity.class);
        // putExtra has separate overloads, so the value is cast to pick the Boolean or the String
        // one. Any other type fails the String cast.
        intent = value instanceof Boolean ? intent.putExtra(extra, (Boolean) value) : intent.putExtra(extra, (String) value);
        return Robolectric.buildActivity(OptionChooserActivity.class, intent).setup().get();
    }

    /** Taps the button and returns the picture the started screen gets as "bitmap_uri". */
    private static Bitmap handOff(OptionChooserActivity activity, int button, Class<?> screen) throws Exception {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The started screen gets only a uri string, so the picture is read back through the same
        // content resolver the app uses.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(started.getStringExtra("bitmap_uri")))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void galleryImageLosesItsBackgroundTurnsToASketchAndIsTraced() throws Exception {
        OptionChooserActivity activity = open("fromGallery", true);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers the picker with the test square, as if the user had chosen it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Pictures.squarePng(activity)));
        // (32, 32) lies inside the dark blue block, which spans 16 to 47 on each axis, so the
        // unchanged colour must come through.
        assertEquals(Color.rgb(20, 30, 120), handOff(activity, R.id.arDrawingButton, CameraOverlayActivity.class).getPixel(32, 32));

        activity.findViewById(R.id.removeBgButton).performClick();
        // Idling lets the background removal finish and show its check mark. The mark hides again
        // once 1300 ms have passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkImageView).getVisibility());
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("modelDownloaded", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(View.GONE, activity.findViewById(R.id.checkImageView).getVisibility());

        activity.findViewById(R.id.sketchConvertButton).performClick();
        Bitmap sketch = handOff(activity, R.id.canvasDrawingButton, ScreenTracingActivity.class);
        // (2, 2) lies in the grey margin and (16, 32) on the square's left edge. A sketch must be
        // grey (red equals blue), with light paper and a dark line.
        int paper = sketch.getPixel(2, 2), line = sketch.getPixel(16, 32);
        assertEquals(Color.red(line), Color.blue(line));
        assertTrue(Color.red(paper) > 240 && Color.red(line) < 100);
    }

    @Test
    public void imageFromALinkGoesStraightToTracing() throws Exception {
        ContentServer.start();
        Shell.freshFileProvider();
        OptionChooserActivity activity = open("imageLink", "https://images.example/img/red.png");
        // When a link is given, the main buttons are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.mainButtonsLayout).getVisibility());
        // The linked picture loads asynchronously, so this waits until it reaches the preview.
        assertTrue(Pictures.idleUntil(() -> ((ImageView) activity.findViewById(R.id.sample_image)).getDrawable() != null));
        Bitmap traced = handOff(activity, R.id.canvasDrawingButton, ScreenTracingActivity.class);
        assertTrue(Color.red(traced.getPixel(0, 0)) > 200 && Color.green(traced.getPixel(0, 0)) < 100);
    }

    @Test
    public void tracingWaitsForALinkedImageThatHasNotLoaded() {
        // The picture behind this link never loads here, so neither drawing button may start a
        // screen.
        OptionChooserActivity activity = open("imageLink", "https://images.example/img/missing.png");
        activity.findViewById(R.id.arDrawingButton).performClick();
        activity.findViewById(R.id.canvasDrawingButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
