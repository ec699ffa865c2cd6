/*
 * Exercises the drawing canvas screen, which opens with a shapes sheet and holds a photo editor
 * canvas plus a sample overlay with opacity and zoom bars. The brush test reads real pixels by
 * drawing the whole window into a bitmap after each stroke, so it needs native graphics and the
 * test square from Pictures. The other two tests check that the sheet survives recreation and that
 * a two-finger spread enlarges the overlay.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.sheets.ShapesDialog;

import com.ixnonor.crafts.drawing_overlay.Pictures;

import comics.toon.superheros.daily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawCanvasActivityTest {
    @Test
    public void brushColourSizeOpacityEraserUndoRedoAndOverlay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, DrawCanvasActivity.class)
                .putExtra("bitmap_uri", Pictures.squarePng(context).toString());
        DrawCanvasActivity activity = Robolectric.buildActivity(DrawCanvasActivity.class, intent).setup().get();
        // The shapes sheet arrives through a posted transaction, so the looper must run before it
        // is the first fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ShapesDialog sheet = (ShapesDialog) activity.getSupportFragmentManager().getFragments().get(0);
        View sheetView = sheet.requireView();

        ((SeekBar) sheetView.findViewById(R.id.shapeSize)).setProgress(40);
        ((SeekBar) sheetView.findViewById(R.id.shapeOpacity)).setProgress(128);
        // Laying the colour row out 2000 by 100 binds enough items for position 3 to have a view
        // holder.
        RecyclerView colours = sheetView.findViewById(R.id.shapeColors);
        colours.measure(0, 0);
        colours.layout(0, 0, 2000, 100);
        // Picking a colour applies it, along with the size and opacity set above, and dismisses
        // the sheet.
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
        assertEquals(Color.RED, activity.getPhotoEditor().getBrushColor());
        assertEquals(40f, activity.getPhotoEditor().getBrushSize(), 0.01f);

        // A finger stroke across the middle of the canvas, where the picture's dark square lies.
        View editor = activity.findViewById(R.id.photoEditorView);
        int[] at = new int[2];
        editor.getLocationInWindow(at);
        int x = at[0] + editor.getWidth() / 2, y = at[1] + editor.getHeight() / 2;
        // The colour before drawing, kept to check that undo and the eraser restore it exactly.
        int picture = pixel(activity, x, y);
        stroke(activity, x, y);
        int drawn = pixel(activity, x, y);
        // Opacity 128 of 255 is about 0.5. Red is 255×0.5 + 20×0.5 ≈ 138 and blue is 0×0.5 +
        // 120×0.5 = 60, each within 3.
        assertEquals(138, Color.red(drawn), 3);  // red at half opacity over the dark blue square
        assertEquals(60, Color.blue(drawn), 3);
        activity.findViewById(R.id.imgUndo).performClick();
        assertEquals(picture, pixel(activity, x, y));
        activity.findViewById(R.id.imgRedo).performClick();
        assertEquals(drawn, pixel(activity, x, y));
        // With the eraser on, the same stroke must clear the redone line back to the picture
        // beneath.
        activity.findViewById(R.id.imgEraser).performClick();
        stroke(activity, x, y);
        assertEquals(picture, pixel(activity, x, y));

        // Going back to the brush must reopen the shapes sheet.
        activity.findViewById(R.id.imgBrush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isAdded());

        ImageView overlay = activity.findViewById(R.id.sampleImageView);
        assertNotNull(overlay.getDrawable());
        ((SeekBar) activity.findViewById(R.id.drawingOpacity)).setProgress(50);
        assertEquals(127, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.drawingZoom)).setProgress(75);
        // Zoom 75 gives scale 2, and the canvas must scale together with the overlay.
        assertEquals(2f, overlay.getScaleX(), 0.001f);
        assertEquals(2f, activity.findViewById(R.id.photoEditorView).getScaleY(), 0.001f);
    }

    @Test
    public void theOpenShapesSheetOutlivesARecreatedScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawCanvasActivity.class);
        // recreate() destroys and rebuilds the activity, as a configuration change does. The sheet
        // must come back still added.
        DrawCanvasActivity activity = Robolectric.buildActivity(DrawCanvasActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0).isAdded());
    }

    @Test
    public void twoFingersSpreadOverTheZoomLabelEnlargeTheOverlay() {
        // Started with no picture, so only the gesture is tested.
        DrawCanvasActivity activity = Robolectric.buildActivity(DrawCanvasActivity.class).setup().get();
        // Child 4 of the main layout is taken as the zoom label, so a change in that layout's
        // child order breaks this test.
        View label = ((ViewGroup) activity.findViewById(R.id.main)).getChildAt(4);
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
        activity.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, x, y, 100, 0));
        // The second finger goes down as pointer index 1, which is encoded in the action's high
        // bits.
        activity.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 100, 10));
        for (int i = 1; i <= 10; i++) {
            // Each move widens the gap by 10 on both sides, from 100 to 200, so the distance
            // between the fingers doubles from 200 to 400.
            activity.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 2, x, y, 100 + i * 10, 10 + i * 10));
        }
        assertTrue(((ImageView) activity.findViewById(R.id.sampleImageView)).getScaleX() > 1.5f);
    }

    /** Fingers side by side, gap pixels left and right of (x, y). */
    private static MotionEvent fingers(int action, int count, float x, float y, float gap, long time) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits left of the centre and pointer 1 to the right. With a count of 1,
            // only the left finger exists.
            points[i].x = i == 0 ? x - gap : x + gap;
            points[i].y = y;
        }
        // Pressure and size are 1 and the other fields 0, with the touchscreen source so the views
        // handle it as a finger touch.
        return MotionEvent.obtain(0, time, action, count, ids, points, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static void stroke(DrawCanvasActivity activity, int x, int y) {
        // Starts 100 px left of the point, then moves in ten 20 px steps, crossing the point on
        // the fifth and ending 100 px to the right.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x - 100 + i * 20, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x + 100, y, 0));
    }

    /** The screen's colour at a point of its window, as drawn. */
    private static int pixel(DrawCanvasActivity activity, int x, int y) {
        View screen = activity.getWindow().getDecorView();
        // Draws the whole decor view, so the canvas, the overlay and anything on top count as the
        // user would see them.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }
}
