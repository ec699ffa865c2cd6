/*
 * Hosts a new DietListFragment in fragment_container_diet of activity_diet_list; the transaction
 * is replaced and committed on every onCreate.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import comics.toon.superheros.daily.R;

public class DietListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_list);
        DietListFragment fragment = new DietListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_diet, fragment).commit();
    }
}
