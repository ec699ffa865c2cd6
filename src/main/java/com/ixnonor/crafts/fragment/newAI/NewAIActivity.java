/*
 * Hosts a single AIFragment inside the activity_new_aiactivity layout's ai_fragment_container,
 * adding it only on the first creation of the activity.
 */
package com.ixnonor.crafts.fragment.newAI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ai.AIFragment;

import comics.toon.superheros.daily.R;

public final class NewAIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_aiactivity);
        // On recreation the fragment manager restores the existing fragment from saved state, so
        // replacing it again would build a second instance and lose that state.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.ai_fragment_container, new AIFragment());
            transaction.commit();
        }
    }
}
