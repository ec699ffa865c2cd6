/*
 * Shows the chosen image over the live camera preview, with a bar that sets how faded the image
 * is. The preview starts only when four things hold at once: no camera is open yet, the texture is
 * available, a camera exists, and the permission is granted. That is why startPreview is called
 * from the permission result, from onResume and when the texture becomes available, and whichever
 * call comes last succeeds. The camera is released on pause, when the texture is destroyed, and
 * when opening it fails.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import comics.toon.superheros.daily.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * AR tracing: the image passed as "bitmap_uri" over the camera's preview, faded with the opacity
 * bar so the paper under the phone shows through. Without a camera or its permission the preview
 * stays a plain paper-coloured area.
 */
public final class CameraOverlayActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    private TextureView previewView;
    /**
     * Non-null only while the preview is running. This value is also what stops the camera from
     * being opened twice.
     */
    private Camera camera;

    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> startPreview());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_overlay);
        previewView = findViewById(R.id.cameraPreview);
        ImageView overlayImageView = findViewById(R.id.cameraOverlayImage);
        SeekBar opacitySeekBar = findViewById(R.id.cameraOpacitySeekBar);

        String bitmapUriString = getIntent().getStringExtra("bitmap_uri");
        // Without the extra, or with an unreadable URI, only the camera preview is shown.
        if (bitmapUriString != null) {
            try (InputStream inputStream = getContentResolver().openInputStream(Uri.parse(bitmapUriString))) {
                overlayImageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            } catch (IOException e) {
                Log.e("cameraOverlay", "image not readable: " + e.getMessage());
            }
        }

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar's 0 to 100 range onto alpha 0 to 255 with integer division. For
                // example, 50 gives 127.
                overlayImageView.setImageAlpha(progress * 255 / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The starting fade is half, alpha 127.
        opacitySeekBar.setProgress(50);

        previewView.setSurfaceTextureListener(this);
        // When permission is already granted, there is no request, and the preview starts from
        // onResume or from the texture callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    private void startPreview() {
        if (camera != null || !previewView.isAvailable() || Camera.getNumberOfCameras() == 0
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open(0);
            // Rotates the preview 90 degrees for a portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewTexture(previewView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("cameraOverlay", "camera not available: " + e.getMessage());
            // Releases a camera that opened but then failed, so a later call can try again.
            stopPreview();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    protected void onPause() {
        // Released before the activity pauses, and reopened by onResume.
        stopPreview();
        super.onPause();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        stopPreview();
        // Returning true lets the TextureView release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}
