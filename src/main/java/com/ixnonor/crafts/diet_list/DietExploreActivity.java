/*
 * Hosts a new DietExploreFragment in fragment_container of activity_diet_explore, replacing
 * whatever the container holds each time onCreate runs, including after recreation.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import comics.toon.superheros.daily.R;

import diet.DietExploreFragment;

public class DietExploreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_explore);
        DietExploreFragment fragment = new DietExploreFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
