/*
 * Lets the user prepare a picture and hand it to one of two tracing screens. The picture comes
 * from the system content picker when the "fromGallery" extra is true, or otherwise from the URL
 * in the "imageLink" extra, loaded with Glide with the editing buttons hidden. The current picture
 * lives in finalBitmap. Background removal with ML Kit subject segmentation and the three-pass
 * sketch filter each read it and replace it with their output, so each sees the other's result
 * whichever runs second. Both tracing buttons write finalBitmap to a cache PNG and pass its
 * FileProvider content URI to the next activity.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;

import comics.toon.superheros.daily.R;

import imageprocessing.ImageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import sketchfilters.SketchStepOne;
import sketchfilters.SketchStepThree;
import sketchfilters.SketchStepTwo;

public final class OptionChooserActivity extends AppCompatActivity {

    private LinearLayout mainButtonsLayout, removeBgButton, sketchConvertButton, arDrawingButton, canvasDrawingButton;
    private ImageView sampleImageView;
    private SharedPreferences sharedPreferences;
    private ImageView checkImageView;
    /**
     * sketchApplied is set once and never cleared, so the sketch filter runs at most once;
     * removingBackground blocks new removal requests while one is running.
     */
    private boolean sketchApplied, removingBackground;
    /**
     * Stays null until a picture has loaded, and the tracing buttons ignore taps until then.
     */
    private Bitmap finalBitmap;
    private String imageLink = "";

    /**
     * Registered as a field initializer because androidx requires result launchers to be
     * registered before the activity reaches STARTED; onCreate only launches it.
     */
    private final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            uri -> {
                if (uri != null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        // The editing listeners below are attached only after a successful pick,
                        // so before that those buttons do nothing.
                        finalBitmap = bitmap;
                        Glide.with(this)
                                .load(bitmap)
                                .fitCenter()
                                .into(sampleImageView);
                        // Handle background removal on remove button click
                        removeBgButton.setOnClickListener(view -> {
                            // removingBackground is set while a removal runs. It is cleared 1200 ms
                            // after a result arrives, when the check mark hides again, or at once
                            // when none is found.
                            if (!removingBackground) {
                                removingBackground = true;
                                // Works on the current finalBitmap, so if the sketch filter ran
                                // first, its output is what gets segmented. The callback receives
                                // null when segmentation fails or finds no foreground; the picture
                                // then stays as it was.
                                removeBackground(finalBitmap, bmp -> {
                                    if (bmp == null) {
                                        removingBackground = false;
                                        Toast.makeText(this, "Failed to remove background", Toast.LENGTH_SHORT).show();
                                        return null;
                                    }
                                    Glide.with(this)
                                            .load(bmp)
                                            .fitCenter()
                                            .into(sampleImageView);
                                    finalBitmap = bmp;
                                    checkImageView.setVisibility(View.VISIBLE);
                                    new Handler().postDelayed(() -> {
                                        checkImageView.setVisibility(View.GONE);
                                        removingBackground = false;
                                    }, 1200);
                                    return null;
                                });
                            }
                        });

                        // Handle sketch conversion on convert button click
                        sketchConvertButton.setOnClickListener(view -> {
                            if (!sketchApplied) {
                                // Filters the current picture, so after a background removal the
                                // sketch is made from the cut-out subject.
                                Bitmap bmp = applyImageFilters(this, finalBitmap);
                                Glide.with(this)
                                        .load(bmp)
                                        .fitCenter()
                                        .into(sampleImageView);
                                finalBitmap = bmp;
                                sketchApplied = true;
                            }
                        });


                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
                    // Cancelling the picker leaves nothing to edit, so the screen returns to its
                    // caller.
                    onBackPressed();
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_chooser);

        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        mainButtonsLayout = findViewById(R.id.mainButtonsLayout);
        removeBgButton = findViewById(R.id.removeBgButton);
        sketchConvertButton = findViewById(R.id.sketchConvertButton);
        arDrawingButton = findViewById(R.id.arDrawingButton);
        canvasDrawingButton = findViewById(R.id.canvasDrawingButton);
        sampleImageView = findViewById(R.id.sample_image);
        checkImageView = findViewById(R.id.checkImageView);

        boolean fromGallery = getIntent().getBooleanExtra("fromGallery", false);
        if (fromGallery) {
            // In picker mode finalBitmap is set only when the picker hands back a URI.
            pickImageLauncher.launch("image/*");
        } else {
            imageLink = String.valueOf(getIntent().getStringExtra("imageLink"));
            mainButtonsLayout.setVisibility(View.GONE);
            if (imageLink.length() > 0) {
                // override with fitCenter decodes the image to fit inside 1024 by 1024 while
                // keeping its aspect ratio; a 4000 by 3000 source, for example, becomes 1024 by
                // 768.
                Glide.with(this)
                        .asBitmap()
                        .load(imageLink)
                        .override(1024, 1024)
                        .fitCenter()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                finalBitmap = resource;
                                sampleImageView.setImageBitmap(finalBitmap);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // A failed load only logs, leaving finalBitmap null so the tracing
                                // buttons stay inert.
                                Log.d("imageFailed", "image failed to load in glide");
                            }
                        });
            }
        }

        // Common click listeners for all options
        arDrawingButton.setOnClickListener(view -> {
            // Until a picture is loaded there is nothing to trace, and the tap is ignored.
            if (finalBitmap == null) {
                return;
            }
            // Each tap rewrites the same cache file, so the tracing screen gets the picture as it
            // is at the moment of the tap.
            Uri bitmapUri = saveBitmapToUri(this, finalBitmap);
            Intent intent = new Intent(this, CameraOverlayActivity.class);
            intent.putExtra("bitmap_uri", bitmapUri.toString());
            // Grants the started activity read access to the content URI without exposing the file
            // path itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        });

        canvasDrawingButton.setOnClickListener(view -> {
            if (finalBitmap == null) {
                return;
            }
            Uri bitmapUri = saveBitmapToUri(this, finalBitmap);
            Intent intent = new Intent(this, ScreenTracingActivity.class);
            intent.putExtra("bitmap_uri", bitmapUri.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        });
    }

    public Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        // One fixed file name means each export overwrites the last; the quality argument has no
        // effect because PNG is lossless.
        File cachePath = new File(context.getCacheDir(), "temp_bitmap.png");
        try (FileOutputStream stream = new FileOutputStream(cachePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so the click handler fails instead of
            // returning a URI.
            throw new RuntimeException(e);
        }

        // The authority has to equal the one declared for the FileProvider in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".my.package.name.provider",
                cachePath
        );
    }

    public void removeBackground(Bitmap bitmap, Function1<? super Bitmap, Unit> onResult) {
        Log.d("modelCheck", "model download started");
        ProgressDialog progressDialog;
        // The flag is written only after a successful segmentation, so the dialog keeps saying the
        // model is downloading until one succeeds, failed attempts included.
        if (!sharedPreferences.getBoolean("modelDownloaded", false)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading model...");
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Removing Background...");
        }
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Rotation is passed as 0, so the segmenter works on the bitmap exactly as it is oriented
        // in memory.
        InputImage image = InputImage.fromBitmap(bitmap, 0);

        // Only the foreground bitmap is requested: the subject's pixels with the background made
        // transparent.
        SubjectSegmenterOptions options = new SubjectSegmenterOptions.Builder()
                .enableForegroundBitmap()
                .build();

        // A new segmenter is created for each call and closed in both listeners, so nothing is
        // kept between removals.
        SubjectSegmenter segmenter = SubjectSegmentation.getClient(options);

        Task<SubjectSegmentationResult> result = segmenter.process(image);

        // Exactly one of the two listeners fires, on the main thread. Each dismisses the dialog
        // before calling onResult, so the callback runs once per call and can update views
        // directly.
        result.addOnSuccessListener(segmentationResult -> {
                    Bitmap foregroundBitmap = segmentationResult.getForegroundBitmap();
                    segmenter.close();
                    sharedPreferences.edit().putBoolean("modelDownloaded", true).apply();
                    progressDialog.dismiss();

                    if (foregroundBitmap != null) {
                        Log.d("modelCheck", "model download on success listener bitmap not null");
                        onResult.invoke(foregroundBitmap);
                    } else {
                        Log.d("modelCheck", "model download on success listener bitmap null");
                        onResult.invoke(null);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.d("modelCheck", "model download on failure listener");
                    segmenter.close();
                    progressDialog.dismiss();
                    e.printStackTrace();
                    onResult.invoke(null);
                });
    }

    // Runs the bitmap through three filter passes to turn it into a sketch
    public Bitmap applyImageFilters(Context context, @NonNull Bitmap bitmap) {
        // The passes run in order, each taking the previous pass's output; one processor is reused
        // with only its filter swapped between calls.
        ImageProcessor imgProcessor = new ImageProcessor(context);
        imgProcessor.setFilter(new SketchStepOne());
        Bitmap intermediateBitmap = imgProcessor.processBitmap(bitmap);
        imgProcessor.setFilter(new SketchStepTwo());
        intermediateBitmap = imgProcessor.processBitmap(intermediateBitmap);
        imgProcessor.setFilter(new SketchStepThree());
        intermediateBitmap = imgProcessor.processBitmap(intermediateBitmap);
        return intermediateBitmap;
    }
}
