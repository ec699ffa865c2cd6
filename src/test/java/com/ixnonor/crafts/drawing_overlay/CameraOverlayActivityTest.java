/*
 * Opens the camera overlay screen with the 64×64 test square passed as a "bitmap_uri" string, and
 * checks in one run that the picture reaches the overlay view, that the opacity bar drives its
 * alpha, and that the camera permission is asked for while the screen is set up.
 */
package com.ixnonor.crafts.drawing_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;

import comics.toon.superheros.daily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraOverlayActivityTest {
    @Test
    public void imageOverThePreviewFadesAndTheCameraIsAskedFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CameraOverlayActivity.class)
                .putExtra("bitmap_uri", Pictures.squarePng(context).toString());
        CameraOverlayActivity activity = Robolectric.buildActivity(CameraOverlayActivity.class, intent).setup().get();
        ImageView overlay = activity.findViewById(R.id.cameraOverlayImage);

        assertNotNull(overlay.getDrawable());
        // Alpha runs from 0 to 255, so 127 is about half. Setting the bar to 100 below must raise
        // it to the full 255.
        assertEquals(127, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.cameraOpacitySeekBar)).setProgress(100);
        assertEquals(255, overlay.getImageAlpha());
        // Robolectric records permission requests instead of showing a dialog, so the request made
        // during setup can be read back here.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
