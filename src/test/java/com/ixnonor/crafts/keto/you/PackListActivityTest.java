/*
 * Robolectric test that PackListActivity, started with a Pack extra, shows the pack's title, loads
 * its image into the toolbar background and lists its exercises numbered from 1. Native graphics
 * mode makes bitmaps hold real pixels, so pixel can check the loaded image by its colour at (5,
 * 5).
 */
package com.ixnonor.crafts.keto.you;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.Shell;

import comics.toon.superheros.daily.R;

import contentserver.ContentServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import packs.Pack;

/** J42: a pack's screen, started with the pack as "pack_extra". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackListActivityTest {
    static int pixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void showsThePacksTitleImageAndExercises() {
        ContentServer.start();
        Pack pack = new Pack("Morning Abs", "https://images.example/img/teal.png", Arrays.asList("Crunches", "Plank", "Bridge"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackListActivity.class).putExtra("pack_extra", pack).putExtra("itemPremium", "true");
        PackListActivity a = Shell.start(PackListActivity.class, intent);
        // Polls up to 300 rounds of 100 ms until the toolbar shows the teal served for teal.png.
        for (int i = 0; i < 300 && pixel(a.toolbarBackground) != 0xFF00897B; i++) Shell.idle(100);  // the image comes
        assertEquals("Morning Abs", a.toolbarLayout.getTitle().toString());
        assertEquals(0xFF00897B, pixel(a.toolbarBackground));
        RecyclerView list = a.findViewById(R.id.exercisesRecyclerView);
        // Three exercise names give three rows.
        assertEquals(3, list.getChildCount());
        assertEquals("Plank", ((TextView) list.getChildAt(1).findViewById(R.id.exerciseName)).getText().toString());
        // The second row is numbered "2", so each number is the row's position plus one.
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.exerciseNumber)).getText().toString());
        // With itemPremium passed as the string "true", the start button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.startButton).getVisibility());
    }
}
