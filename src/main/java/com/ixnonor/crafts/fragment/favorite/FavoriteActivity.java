/*
 * Hosts a single Favorite fragment in fragment_container_favs; since this activity is not a
 * MainActivity, that fragment creates its own ApiClient.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import comics.toon.superheros.daily.R;

public class FavoriteActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        Favorite favFrag = new Favorite();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_favs,favFrag).commit();
    }
}
