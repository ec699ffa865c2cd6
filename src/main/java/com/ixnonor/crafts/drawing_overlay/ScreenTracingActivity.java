/*
 * Shows a picture from a content URI, passed in the "bitmap_uri" extra, as a movable overlay for
 * tracing. onCreate decodes the URI into finalBitmap, hands it to Glide, and wires two sliders:
 * one sets the image alpha and the other sets a uniform scale. Drags that reach the activity's
 * onTouchEvent move the overlay through accumulated translation offsets. The locked flag is shared
 * by the zoom listener and onTouchEvent, so locking freezes both scale and position while opacity
 * stays adjustable. A bottom slider panel can slide down to a 56dp peek, using geometry measured
 * after the first layout pass.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ScreenTracingActivity extends AppCompatActivity
{

    /**
     * Records the panel's laid-out position, so it must run after layout, when getY and getHeight
     * are known. seekbarMaxSlide is the panel's bottom edge minus the peek height.
     */
    private static void onSeekbarLayoutLaidOut(ScreenTracingActivity activity, float desiredPeekHeight) {
        activity.seekbarRestY = activity.seekbarLayout.getY();

        // How far the layout slides down so that only desiredPeekHeight stays visible
        float totalViewHeight = activity.seekbarRestY + activity.seekbarLayout.getHeight();
        // Example: restY 1500px, height 300px and peek 168px (56dp at density 3) give a bottom of
        // 1800 and a maxSlide of 1632.
        activity.seekbarMaxSlide = totalViewHeight - desiredPeekHeight;
    }

    private static void onArrowClick(ScreenTracingActivity activity, View view) {
        activity.toggleSeekbarLayout();
    }

    private static void onLockClick(ScreenTracingActivity activity, View view) {
        // Locking disables the zoom bar and, through onTouchEvent, dragging; the opacity bar is
        // left enabled.
        if (activity.locked) {
            activity.locked = false;
            activity.lockImageView.setImageResource(comics.toon.superheros.daily.R.drawable.lock_keyhole_open);
            activity.zoomSeekBar.setEnabled(true);
        } else {
            activity.locked = true;
            activity.lockImageView.setImageResource(comics.toon.superheros.daily.R.drawable.lock_keyhole);
            activity.zoomSeekBar.setEnabled(false);
        }
    }


    private ImageView overlayImageView;
    private SeekBar opacitySeekBar;
    private SeekBar zoomSeekBar;
    private Bitmap finalBitmap;
    private float scale = 1.0F;
    private float lastTouchX;
    private float lastTouchY;
    private float offsetX;
    private float offsetY;

    private boolean locked;
    private ImageView lockImageView;

    private LinearLayout seekbarLayout;
    private ImageView arrowImageView;
    private Animation popupAnimation;
    private Animation popdownAnimation;
    private float seekbarRestY;
    private float seekbarMaxSlide;
    private boolean seekbarShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(comics.toon.superheros.daily.R.layout.activity_screen_tracing);

        overlayImageView = findViewById(comics.toon.superheros.daily.R.id.overlay_image);
        lockImageView = findViewById(comics.toon.superheros.daily.R.id.lockImageView);

        seekbarLayout = findViewById(comics.toon.superheros.daily.R.id.seekbarLayout);
        opacitySeekBar = findViewById(comics.toon.superheros.daily.R.id.opacity_seekbar);
        zoomSeekBar = findViewById(comics.toon.superheros.daily.R.id.zoom_seekbar);

        arrowImageView = findViewById(comics.toon.superheros.daily.R.id.arrowImageView);
        popupAnimation = AnimationUtils.loadAnimation(this, comics.toon.superheros.daily.R.anim.popup_animation);
        popdownAnimation = AnimationUtils.loadAnimation(this, comics.toon.superheros.daily.R.anim.popdown_animation);

        // 56dp converted to pixels, e.g. 168px at density 3.
        float desiredPeekHeight = 56 * getResources().getDisplayMetrics().density;

        // Posted so it runs after the panel is measured; until then seekbarRestY and
        // seekbarMaxSlide stay 0.
        seekbarLayout.post(() -> onSeekbarLayoutLaidOut(ScreenTracingActivity.this, desiredPeekHeight));


        arrowImageView.setOnClickListener(view -> onArrowClick(ScreenTracingActivity.this, view));

        lockImageView.setOnClickListener(view -> onLockClick(ScreenTracingActivity.this, view));


        String bitmapUriString = getIntent().getStringExtra("bitmap_uri");
        if (bitmapUriString != null) {
            ContentResolver contentResolver = getContentResolver();
            Uri bitmapUri = Uri.parse(bitmapUriString);
            InputStream inputStream;
            try {
                inputStream = contentResolver.openInputStream(bitmapUri);
            } catch (FileNotFoundException e) {
                // The missing-file exception escapes onCreate unchecked through sneakyThrow.
                throw sneakyThrow(e);
            }
            // decodeStream returns null for undecodable data, leaving finalBitmap null. The stream
            // is closed once decoded; only closing can throw here.
            try (InputStream in = inputStream) {
                finalBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // finalBitmap is null when no extra was passed or decoding failed.
        Glide.with(this)
                .load(finalBitmap)
                .fitCenter()
                .into(overlayImageView);


        // Set before the listener is attached, so no callback fires for this initial value.
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer math maps 0..100 to 0..255, e.g. 50 gives 12750/100 = 127.
                overlayImageView.setImageAlpha(progress * 255 / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        float defaultScale = 0.25f;
        // Also set before the listener exists; progress 25 maps to scale 1.0 by the formula below,
        // matching the field's initial value.
        zoomSeekBar.setProgress((int) (defaultScale * 100));
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(!locked) {
                    // Maps progress linearly from 0.5 at 0 to 2.5 at 100; 25 gives 0.25*2+0.5 =
                    // 1.0. Changes while locked leave the scale as it was.
                    scale = (float) progress / 100 * 2 + 0.5f;
                    overlayImageView.setScaleX(scale);
                    overlayImageView.setScaleY(scale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Slides the panel between rest and collapsed by running the XML view animation alongside a
     * 200ms translationY animator. It rotates the arrow to 270 when hiding and to 90 when showing.
     */
    private void toggleSeekbarLayout() {
        if (seekbarShown) {
            seekbarLayout.startAnimation(popdownAnimation);

            // The target translation is maxSlide minus restY; with the example above, 1632-1500 =
            // 132px down, leaving 300-132 = 168px visible.
            ObjectAnimator animator = ObjectAnimator.ofFloat(seekbarLayout, "translationY", seekbarMaxSlide - seekbarRestY);
            animator.setDuration(200);
            animator.start();

            arrowImageView.animate().rotation(270).setDuration(200).start();
        } else {
            seekbarLayout.startAnimation(popupAnimation);

            ObjectAnimator animator = ObjectAnimator.ofFloat(seekbarLayout, "translationY", 0f);
            animator.setDuration(200);
            animator.start();

            arrowImageView.animate().rotation(90).setDuration(200).start();
        }

        // Flipped immediately, so a second tap during the 200ms animation heads back toward the
        // other end.
        seekbarShown = !seekbarShown;
    }


    /**
     * Moves the overlay by the finger's change since the last event; returns false while locked so
     * the gesture is not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        if(locked){
            return false;
        }

        // getAction is not masked, so multi-pointer actions fall to default and return true
        // without updating the last touch point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only records the start point below, so a new drag continues from the
                // existing offsets instead of jumping.
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - lastTouchX;
                float deltaY = event.getY() - lastTouchY;
                // Offsets accumulate across drags and are applied as raw translation, independent
                // of the current scale.
                offsetX += deltaX;
                offsetY += deltaY;

                overlayImageView.setTranslationX(offsetX);
                overlayImageView.setTranslationY(offsetY);
                break;
            default:
                return true;
        }

        lastTouchX = event.getX();
        lastTouchY = event.getY();

        return true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
