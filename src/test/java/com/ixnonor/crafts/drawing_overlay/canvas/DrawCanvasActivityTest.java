package com.ixnonor.crafts.drawing_overlay.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.sheets.ShapesDialog;

import com.ixnonor.crafts.drawing_overlay.Pictures;

import comics.toon.superheros.daily.R;

import ja.burhanrashid52.photoeditor.DrawingView;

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
        shadowOf(Looper.getMainLooper()).idle();
        ShapesDialog sheet = (ShapesDialog) activity.getSupportFragmentManager().getFragments().get(0);
        View sheetView = sheet.requireView();

        ((SeekBar) sheetView.findViewById(R.id.shapeSize)).setProgress(40);
        ((SeekBar) sheetView.findViewById(R.id.shapeOpacity)).setProgress(60);
        RecyclerView colours = sheetView.findViewById(R.id.shapeColors);
        colours.measure(0, 0);
        colours.layout(0, 0, 2000, 100);
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
        assertEquals(Color.RED, activity.getPhotoEditor().getBrushColor());
        assertEquals(40f, activity.getPhotoEditor().getBrushSize(), 0.01f);

        DrawingView drawing = find(activity.findViewById(R.id.photoEditorView));
        stroke(drawing);
        assertEquals(Integer.valueOf(60), drawing.getCurrentShapeBuilder().getShapeOpacity());
        assertEquals(1, drawing.getDrawingPath().first.size());
        activity.findViewById(R.id.imgUndo).performClick();
        assertEquals(0, drawing.getDrawingPath().first.size());
        activity.findViewById(R.id.imgRedo).performClick();
        assertEquals(1, drawing.getDrawingPath().first.size());
        activity.findViewById(R.id.imgEraser).performClick();
        stroke(drawing);
        assertNotNull(drawing.getDrawingPath().first.peek().getPaint().getXfermode());

        activity.findViewById(R.id.imgBrush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isAdded());

        ImageView overlay = activity.findViewById(R.id.sampleImageView);
        assertNotNull(overlay.getDrawable());
        ((SeekBar) activity.findViewById(R.id.drawingOpacity)).setProgress(50);
        assertEquals(127, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.drawingZoom)).setProgress(75);
        assertEquals(2f, overlay.getScaleX(), 0.001f);
        assertEquals(2f, activity.findViewById(R.id.photoEditorView).getScaleY(), 0.001f);
    }

    private static void stroke(DrawingView view) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 80, 0));
    }

    private static DrawingView find(ViewGroup editor) {
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof DrawingView) {
                return (DrawingView) editor.getChildAt(i);
            }
        }
        throw new AssertionError("no drawing view");
    }
}
