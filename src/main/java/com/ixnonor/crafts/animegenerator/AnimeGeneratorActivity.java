/*
 * Loads a photo picked from the gallery, turns it into an image with posterised colours and dark
 * ink lines, and lets the user save the result as a favourite. The three sketch filters produce a
 * line map. Each pixel's colour is then reduced and multiplied by that map. A saved image is
 * written as a PNG under the app's files directory, and its path is added to a JSON array in
 * preferences. Save stays disabled until an image has been made, and is disabled again after each
 * save.
 */
package com.ixnonor.crafts.animegenerator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity;

import comics.toon.superheros.daily.R;

import imageprocessing.ImageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

import sketchfilters.SketchStepOne;
import sketchfilters.SketchStepThree;
import sketchfilters.SketchStepTwo;

/**
 * The generator's page: turns a photo from the gallery into anime-style art (flat colours with
 * ink lines), saves it to the favourites that AnimeFavoriteActivity lists ("animeImageFavorites",
 * a JSON array of file paths) and opens them.
 */
public final class AnimeGeneratorActivity extends AppCompatActivity {
    private ImageView generatedImageView;
    private Button saveButton;
    /**
     * The last generated image. It is non-null whenever the save button is enabled.
     */
    private Bitmap generated;

    private final ActivityResultLauncher<String> pickPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                // A null URI means the user left the picker without choosing anything.
                if (uri == null) {
                    return;
                }
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    Bitmap photo = BitmapFactory.decodeStream(inputStream);
                    // If the stream cannot be decoded, the previous image and the save state stay
                    // as they were.
                    if (photo != null) {
                        generated = animeStyle(photo);
                        generatedImageView.setImageBitmap(generated);
                        saveButton.setEnabled(true);
                    }
                } catch (IOException e) {
                    Log.e("animeGenerator", "photo not readable: " + e.getMessage());
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_generator);
        generatedImageView = findViewById(R.id.generatedImageView);
        saveButton = findViewById(R.id.saveFavoriteButton);
        saveButton.setEnabled(false);
        findViewById(R.id.generateButton).setOnClickListener(view -> pickPhotoLauncher.launch("image/*"));
        saveButton.setOnClickListener(view -> saveFavorite());
        findViewById(R.id.favoritesButton).setOnClickListener(view ->
                startActivity(new Intent(this, AnimeFavoriteActivity.class)));
    }

    /** Colours cut to four levels a channel, darkened by the pencil sketch's lines. */
    private Bitmap animeStyle(Bitmap photo) {
        ImageProcessor processor = new ImageProcessor(this);
        processor.setFilter(new SketchStepOne());
        // The three sketch steps run in order, each on the output of the one before. The last
        // output is the line map.
        Bitmap lines = processor.processBitmap(photo);
        processor.setFilter(new SketchStepTwo());
        lines = processor.processBitmap(lines);
        processor.setFilter(new SketchStepThree());
        lines = processor.processBitmap(lines);
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] colours = new int[width * height];
        int[] ink = new int[width * height];
        photo.getPixels(colours, 0, width, 0, 0, width, height);
        // Reads the line map at the photo's size, so the map must be at least that large.
        lines.getPixels(ink, 0, width, 0, 0, width, height);
        for (int i = 0; i < colours.length; i++) {
            // The lowest byte, the blue channel, serves as the ink value: 255 keeps the colour and
            // 0 turns it black.
            int line = ink[i] & 0xff;
            int c = colours[i];
            // Masking with 0xc0 keeps the top two bits, and OR with 0x20 moves each level to the
            // middle of its band, giving 32, 96, 160 or 224. For example, red 200 becomes 224, and
            // under an ink value of 128 it becomes 224*128/255 = 112.
            int r = (((c >> 16) & 0xc0) | 0x20) * line / 255;
            int g = (((c >> 8) & 0xc0) | 0x20) * line / 255;
            int b = ((c & 0xc0) | 0x20) * line / 255;
            // The photo's alpha is kept unchanged, and the three scaled channels are packed
            // beneath it.
            colours[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return Bitmap.createBitmap(colours, width, height, Bitmap.Config.ARGB_8888);
    }

    private void saveFavorite() {
        File dir = new File(getFilesDir(), "anime");
        dir.mkdirs();
        // The file is named by the current time in milliseconds, so each save writes a new file.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            generated.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // If nothing has been saved before, this starts from an empty array.
            JSONArray favorites = new JSONArray(sharedPreferences.getString("animeImageFavorites", "[]"));
            favorites.put(file.getAbsolutePath());
            sharedPreferences.edit().putString("animeImageFavorites", favorites.toString()).apply();
            // Disabled only after the path is stored, so a failed save leaves the button enabled
            // for another try.
            saveButton.setEnabled(false);
        } catch (IOException | JSONException e) {
            Log.e("animeGenerator", "favourite not saved: " + e.getMessage());
        }
    }
}
