/*
 * Hosts the community page in a single fragment container.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import comics.toon.superheros.daily.R;

/** Hosts the community page (CommunityFragment). */
public class CommunityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_aiactivity);
        // Adds the fragment only on a first start. After the activity is recreated, the fragment
        // manager restores the existing one, so no duplicate is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ai_fragment_container, new CommunityFragment()).commit();
        }
    }
}
