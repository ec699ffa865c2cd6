/*
 * Shows a drawing surface and an image view loaded from the URI passed in the intent, and lets the
 * user move and scale them. onCreate wires the views, builds the PhotoEditor and opens the shape
 * dialog. The dialog callbacks refine a shared ShapeBuilder and reapply it to the editor. Two seek
 * bars set the overlay's alpha and the scale of both views. One-finger drags move both views
 * together, while pinches scale only the overlay. The zoom bar and the pinch listener share
 * scaleFactor, and the drag handler keeps the last touch point and the running offset in fields.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import comics.toon.superheros.daily.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import kotlin.ranges.RangesKt;

import app.ui.sheets.PropertiesDialog;
import app.ui.sheets.ShapesDialog;

public final class DrawCanvasActivity extends AppCompatActivity implements View.OnClickListener, OnPhotoEditorListener, PropertiesDialog.PropertiesListener, ShapesDialog.ShapesListener {
   /**
    * Null until onCreate builds the editor; every click and dialog callback reaches the editor
    * through getPhotoEditor, so none may run before that.
    */
   public PhotoEditor mPhotoEditor;
   private PhotoEditorView mPhotoEditorView;
   private ImageView mImgUndo;
   private ImageView mImgRedo;
   private PropertiesDialog mPropertiesBSFragment;
   private ShapesDialog mShapeBSFragment;
   /**
    * Replaced on each showShapeDialog call; the four shape callbacks chain onto whichever instance
    * is current and pass the result back to setShape.
    */
   private ShapeBuilder mShapeBuilder;
   private ImageView imgBrush;
   private ImageView imgEraser;
   private SeekBar opacitySeekBar;
   private ImageView overlayImageView;
   private SeekBar zoomSeekBar;
   /**
    * Position of the previous handled touch event, the reference point for the next move delta.
    */
   private float lastX;
   private float lastY;
   /**
    * Running offset applied identically to the overlay and the editor view, so they stay aligned
    * while dragged.
    */
   private float translationX;
   private float translationY;
   private ScaleGestureDetector scaleDetector;
   /**
    * Written absolutely by the zoom bar and multiplied by pinches, so a pinch continues from
    * whatever value the bar last set.
    */
   private float scaleFactor = 1.0F;

   /**
    * Pads the root by the system bar sizes because edge-to-edge mode lets content draw under them;
    * the insets are returned unchanged.
    */
   private static final WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
      return insets;
   }

   private static final void onUndoClick(DrawCanvasActivity activity, View view) {
      // The boolean from undo is discarded here, so this path leaves the button's enabled state as
      // it was.
      activity.getPhotoEditor().undo();
   }

   private static final void onRedoClick(DrawCanvasActivity activity, View view) {
      activity.getPhotoEditor().redo();
   }

   private static final void onBrushClick(DrawCanvasActivity activity, View view) {
      activity.showShapeDialog();
   }

   private static final void onEraserClick(DrawCanvasActivity activity, View view) {
      // Switches the editor to erasing; a later tap on the brush goes through showShapeDialog,
      // which turns brush drawing back on.
      activity.getPhotoEditor().brushEraser();
   }

   /**
    * Turns on brush mode and installs a fresh ShapeBuilder, so type, size, colour and opacity
    * chosen earlier are dropped before the dialog opens.
    */
   private final void showShapeDialog() {
      this.getPhotoEditor().setBrushDrawingMode(true);
      this.mShapeBuilder = new ShapeBuilder();
      this.getPhotoEditor().setShape(this.mShapeBuilder);
      this.showBottomSheetDialogFragment(this.mShapeBSFragment);
   }

   private final void showBottomSheetDialogFragment(BottomSheetDialogFragment fragment) {
      // Showing a fragment instance that is already added makes the FragmentManager throw, so a
      // second tap while the sheet is open does nothing.
      if (fragment != null && !fragment.isAdded()) {
         fragment.show(this.getSupportFragmentManager(), fragment.getTag());
      }

   }

   @Override
   public void onEditTextChangeListener(View rootView, String text, int colorCode) {
   }

   @Override
   public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
   }

   @Override
   public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
   }

   @Override
   public void onStartViewChangeListener(ViewType viewType) {
   }

   @Override
   public void onStopViewChangeListener(ViewType viewType) {
   }

   @Override
   public void onClick(View v) {
      // Boxing lets a null view yield a null id; each comparison checks for null before unboxing.
      Integer viewId = v != null ? v.getId() : null;
      boolean enabled;
      View button;
      if (viewId != null && viewId == R.id.imgUndo) {
         button = this.mImgUndo;
         // The editor's result from undo decides whether the undo button stays enabled.
         enabled = this.getPhotoEditor().undo();
         button.setEnabled(enabled);
      } else if (viewId != null && viewId == R.id.imgRedo) {
         button = this.mImgRedo;
         enabled = this.getPhotoEditor().redo();
         button.setEnabled(enabled);
      }
   }

   @Override
   public void onTouchSourceImage(MotionEvent event) {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      EdgeToEdge.enable(this);
      this.setContentView(R.layout.activity_draw_canvas);
      ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.main), DrawCanvasActivity::applyWindowInsets);
      this.mPropertiesBSFragment = new PropertiesDialog();
      this.mPropertiesBSFragment.setListener(this);
      this.mShapeBSFragment = new ShapesDialog();
      this.mShapeBSFragment.setListener(this);
      this.opacitySeekBar = (SeekBar)this.findViewById(R.id.drawingOpacity);
      this.zoomSeekBar = (SeekBar)this.findViewById(R.id.drawingZoom);
      this.mPhotoEditorView = (PhotoEditorView)this.findViewById(R.id.photoEditorView);
      this.mImgUndo = (ImageView)this.findViewById(R.id.imgUndo);
      this.mImgUndo.setOnClickListener(view -> onUndoClick(this, view));
      this.mImgRedo = (ImageView)this.findViewById(R.id.imgRedo);
      this.mImgRedo.setOnClickListener(view -> onRedoClick(this, view));
      this.setPhotoEditor((new PhotoEditor.Builder(this, this.mPhotoEditorView)).setPinchTextScalable(true).build());
      this.getPhotoEditor().setOnPhotoEditorListener(this);
      this.overlayImageView = (ImageView)this.findViewById(R.id.sampleImageView);
      this.showShapeDialog();
      this.imgBrush = (ImageView)this.findViewById(R.id.imgBrush);
      this.imgBrush.setOnClickListener(view -> onBrushClick(this, view));
      this.imgEraser = (ImageView)this.findViewById(R.id.imgEraser);
      this.imgEraser.setOnClickListener(view -> onEraserClick(this, view));
      // Without this extra the overlay keeps whatever image the layout gives it.
      String uriString = this.getIntent().getStringExtra("bitmap_uri");
      if (uriString != null) {
         ContentResolver contentResolver = this.getContentResolver();
         InputStream input;
         try {
            input = contentResolver.openInputStream(Uri.parse(uriString));
         } catch (FileNotFoundException e) {
            // A missing or unreadable URI ends onCreate with the FileNotFoundException, rethrown
            // unchecked.
            throw sneakyThrow(e);
         }
         Bitmap bitmap = null;
         // The stream is closed once decoded; only closing can throw here.
         try (InputStream in = input) {
            // decodeStream returns null for data it cannot decode, and setImageBitmap(null) then
            // shows no image.
            bitmap = BitmapFactory.decodeStream(in);
         } catch (IOException e) {
            e.printStackTrace();
         }
         this.overlayImageView.setImageBitmap(bitmap);
      }

      // Set before the listener is attached, so no callback fires and the overlay keeps full alpha
      // until the user moves the bar.
      this.opacitySeekBar.setProgress(30);
      this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress 0..100 to an alpha of 0..255.
            int alpha = (int)((double)progress / 100.0 * 255.0);
            DrawCanvasActivity.this.overlayImageView.setImageAlpha(alpha);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      // Progress 25 maps to 25 / 100 * 2 + 0.5 = 1.0, matching the initial scaleFactor, so the bar
      // agrees with the views even though no callback fires here.
      int initialZoomProgress = (int)(0.25F * 100);
      this.zoomSeekBar.setProgress(initialZoomProgress);
      this.zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps progress 0..100 to a scale of 0.5..2.5.
            DrawCanvasActivity.this.scaleFactor = (float)progress / 100 * 2.0F + 0.5F;
            DrawCanvasActivity.this.overlayImageView.setScaleX(DrawCanvasActivity.this.scaleFactor);
            DrawCanvasActivity.this.overlayImageView.setScaleY(DrawCanvasActivity.this.scaleFactor);
            DrawCanvasActivity.this.mPhotoEditorView.setScaleX(DrawCanvasActivity.this.scaleFactor);
            DrawCanvasActivity.this.mPhotoEditorView.setScaleY(DrawCanvasActivity.this.scaleFactor);
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }
      });
      ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
         @Override
         public boolean onScale(ScaleGestureDetector detector) {
            // Only the overlay is scaled, and the zoom bar's position is not updated, so the two
            // views can end up at different scales.
            DrawCanvasActivity.this.scaleFactor *= detector.getScaleFactor();
            // The range 0.5 to 3.0 is wider than the bar's 2.5 maximum; for example, 2.8 times 1.2
            // is 3.36, which clamps to 3.0.
            DrawCanvasActivity.this.scaleFactor = RangesKt.coerceIn(DrawCanvasActivity.this.scaleFactor, 0.5F, 3.0F);
            DrawCanvasActivity.this.overlayImageView.setScaleX(scaleFactor);
            DrawCanvasActivity.this.overlayImageView.setScaleY(scaleFactor);
            return true;
         }
      };
      this.scaleDetector = new ScaleGestureDetector(this, scaleListener);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (event == null) {
         return false;
      } else {
         // Two-finger pinches go to the scale detector; the switch below still handles the drag.
         this.scaleDetector.onTouchEvent(event);
         float deltaX;
         float deltaY;
         // The action is compared unmasked, so pointer down and up events, ACTION_UP and
         // ACTION_CANCEL all take the default branch and leave lastX and lastY untouched.
         switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            // Falling through to the position update makes the first move measure from the
            // touch-down point instead of an earlier gesture.
            break;
         case MotionEvent.ACTION_MOVE:
            // Drags the overlay and the drawing surface together.
            deltaX = event.getX() - this.lastX;
            deltaY = event.getY() - this.lastY;
            this.translationX += deltaX;
            this.translationY += deltaY;
            this.overlayImageView.setTranslationX(this.translationX);
            this.overlayImageView.setTranslationY(this.translationY);
            this.mPhotoEditorView.setTranslationX(this.translationX);
            this.mPhotoEditorView.setTranslationY(this.translationY);
            break;
         default:
            return true;
         }

         // Reached only for down and move events.
         this.lastX = event.getX();
         this.lastY = event.getY();
         return true;
      }
   }

   @Override
   public void onShapeSelected(ShapeType shapeType) {
      PhotoEditor photoEditor = this.getPhotoEditor();
      // mShapeBuilder is non-null here because onCreate calls showShapeDialog before any dialog
      // can call back.
      photoEditor.setShape(this.mShapeBuilder.withShapeType(shapeType));
   }

   @Override
   public void onSizeChanged(int shapeSize) {
      PhotoEditor photoEditor = this.getPhotoEditor();
      photoEditor.setShape(this.mShapeBuilder.withShapeSize(shapeSize));
   }

   @Override
   public void onColorSelected(int shapeColor) {
      PhotoEditor photoEditor = this.getPhotoEditor();
      photoEditor.setShape(this.mShapeBuilder.withShapeColor(shapeColor));
   }

   @Override
   public void onOpacityChanged(int opacity) {
      PhotoEditor photoEditor = this.getPhotoEditor();
      photoEditor.setShape(this.mShapeBuilder.withShapeOpacity(opacity));
   }

   public final PhotoEditor getPhotoEditor() {
      return this.mPhotoEditor;
   }

   public final void setPhotoEditor(PhotoEditor photoEditor) {
      this.mPhotoEditor = photoEditor;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site and the cast is erased, so the original
      // exception is thrown without a ClassCastException. The method never returns; its return
      // type only lets callers write throw.
      throw (T)thrown;
   }
}
