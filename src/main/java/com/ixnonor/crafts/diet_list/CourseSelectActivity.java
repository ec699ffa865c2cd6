/*
 * Hosts a new DietListFragment in fragment_container of activity_course_select; the replace runs
 * on every onCreate, including after the activity is recreated.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import comics.toon.superheros.daily.R;

public class CourseSelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_select);
        DietListFragment fragment = new DietListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
