/*
 * Hosts the streak screen: it inflates the streak layout and puts a new StreakFragment into the
 * layout's container.
 */
package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import comics.toon.superheros.daily.R;
import app.streak.StreakFragment;

public final class StreakActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streak);

        StreakFragment streakFragment = new StreakFragment();
        // replace() removes any fragment already in the container, and commit() schedules the swap
        // instead of running it at once.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container_streak, streakFragment)
            .commit();
    }
}
