/*
 * Hosts the aerobics screen by setting the activity layout and placing a new AerobicsFragment in
 * the fragment container, replacing what it held.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;

import comics.toon.superheros.daily.R;

public class AerobicActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aerobic);
        AerobicsFragment fragment = new AerobicsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
