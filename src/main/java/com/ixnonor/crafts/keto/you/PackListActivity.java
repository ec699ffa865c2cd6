/*
 * Shows one pack taken from the launching Intent: the pack's title and image go into a collapsing
 * toolbar, and its exercises fill a vertical RecyclerView through ExerciseListAdapter. A start
 * button is set up but hidden. Its listener saves a value to shared preferences, gives a 35 ms
 * vibration, and opens the onboarding screen only when the pack has exercises and the premium flag
 * is "true". Most steps sit in their own try block, so a failure in one is logged and the next
 * still runs.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import comics.toon.superheros.daily.R;
import exercises.ExerciseListAdapter;
import packs.Pack;

public class PackListActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the "pack_extra" Serializable extra; the toolbar, the click
     * listener and the adapter all read it.
     */
    Pack pack;
    RecyclerView recyclerView;
    CollapsingToolbarLayout toolbarLayout;
    ImageView toolbarBackground;
    /**
     * The "true" default is replaced in onCreate by the "itemPremium" extra, which getStringExtra
     * returns as null when the extra is absent.
     */
    String premium ="true";
    String extraTag = "";
    /**
     * Starts at 0 and is never changed in this file, so the click listener stores 0 unless another
     * class sets it.
     */
    int dateClicked = 0;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_details);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The caller must put a Serializable Pack under "pack_extra"; every later pack call
        // depends on this cast.
        pack = (Pack) getIntent().getSerializableExtra("pack_extra");
        premium = getIntent().getStringExtra("itemPremium");
        Button startButton = (Button) findViewById(R.id.startButton);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbarBackground = (ImageView) findViewById(R.id.collapsing_toolbar_bg);
        // A failure in the title or font lookup is only logged, and the toolbar keeps its default
        // title and typeface.
        try {
            toolbarLayout.setTitle(pack.getTitle());
            toolbarLayout.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            toolbarLayout.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // When getImage() returns null the default tile is set directly instead of going through
            // Glide.
            if (pack.getImage() != null) {
                // The placeholder shows the default tile while Glide loads the image, so the
                // header is never blank during the load.
                com.bumptech.glide.Glide.with(PackListActivity.this).load(pack.getImage()).placeholder(R.drawable.tile_default_diet).into(toolbarBackground);
            } else {
                toolbarBackground.setImageResource(R.drawable.tile_default_diet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The button is hidden before its listener is attached, so the listener runs only if the
        // view is made visible again.
        startButton.setVisibility(View.GONE);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Writes under the key "dateClicked" in the app-private preferences file named
                    // after the package.
                    prefs.edit().putInt("dateClicked", dateClicked).apply();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {

                    Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // On API 26 and later a one-shot VibrationEffect of 35 ms at default amplitude
                    // is used; older devices get the long overload with the same duration.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        if(vib!=null) {
                            vib.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    } else {
                        if(vib!=null) {
                            //deprecated in API 26
                            vib.vibrate(35);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // A pack with no exercises skips the launch, although the vibration has
                    // already fired.
                    if (pack.getExercises().size() > 0) {

                            // Only the exact string "true" opens onboarding; any other value,
                            // including "True", does nothing.
                            if(premium.equals("true")) {
                                try {
                                    Intent stageIntent = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                                    // The extra uses "fromCardView" as both its key and its value.
                                    stageIntent.putExtra("fromCardView", "fromCardView");
                                    startActivity(stageIntent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.exercisesRecyclerView);
        // Keeps up to 20 off-screen item views, plus high-quality drawing caches, so scrolling
        // back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the pack's exercise list directly; a pack with no exercises shows an
        // empty list.
        ExerciseListAdapter adapter = new ExerciseListAdapter(PackListActivity.this, pack.getExercises());
        recyclerView.setAdapter(adapter);
    }
}
