/*
 * Shows the user's saved favorite images in a grid over a blurred background picture. onCreate
 * decodes a bundled asset through loadAssetBitmap and hands it to Glide with a blur, then reads a
 * JSON array of strings from the app's private preferences and gives that list to
 * AnimeFavoriteAdapter. A failure while loading the background is printed and skipped, while any
 * other error, such as malformed stored JSON, escapes onCreate through sneakyThrow.
 */
package com.ixnonor.crafts.animegenerator.favorite;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import jp.wasabeef.glide.transformations.BlurTransformation;

public final class AnimeFavoriteActivity extends AppCompatActivity {
    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it;
     * try-with-resources closes the stream either way.
     */
    private final Bitmap loadAssetBitmap(String assetPath) {
        Bitmap bitmapFromAsset;
        try (InputStream inputStream = getAssets().open(assetPath)) {
            bitmapFromAsset = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            bitmapFromAsset = null;
        }
        return bitmapFromAsset;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(comics.toon.superheros.daily.R.layout.activity_anime_favorite);
            TextView textView = (TextView) findViewById(comics.toon.superheros.daily.R.id.tvHeading);
            RecyclerView recyclerView = (RecyclerView) findViewById(comics.toon.superheros.daily.R.id.recyclerView);
            ImageView imageView = (ImageView) findViewById(comics.toon.superheros.daily.R.id.bgImageView);
            try {
                Bitmap bitmapFromAsset = loadAssetBitmap("ai-anime-art-web/anime-aiart-images/image-gen-bg.png");
                if (bitmapFromAsset != null) {
                    // Both Glide caches are skipped since the source is already an in-memory
                    // bitmap; BlurTransformation takes radius 25 and sampling 3.
                    Glide.with(this).load(bitmapFromAsset).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(new BlurTransformation(25, 3)).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText("Favorites");
            // The preferences file is named after the package, the same file LessonFinishActivity
            // reads its counters from.
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // A missing key falls back to "[]", so a user with no favorites gets an empty grid,
            // not an error.
            JSONArray favorites = new JSONArray(sharedPreferences.getString("animeImageFavorites", "[]"));
            List<String> imagePaths = new ArrayList<>();
            int length = favorites.length();
            for (int i = 0; i < length; i++) {
                imagePaths.add(favorites.getString(i));
            }
            // Exactly one favorite gets a single full-width column; zero or two or more get two
            // columns, so 5 favorites fill 3 rows.
            int spanCount = imagePaths.size() != 1 ? 2 : 1;
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
            recyclerView.setAdapter(new AnimeFavoriteAdapter(imagePaths, this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so no ClassCastException occurs, and the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
