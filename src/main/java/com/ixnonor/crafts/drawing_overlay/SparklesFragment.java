/*
 * Menu fragment with two tappable tiles: one starts the generator activity, and the other opens
 * the drawing flow. The drawing tile goes straight to DrawingImageListActivity once the
 * "TracingInfoPageShown" flag has been saved in the package-named preferences. Otherwise it opens
 * TracingInfoActivity, which is what sets that flag.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;

public final class SparklesFragment extends Fragment
{
    private static void onGenerateClick(SparklesFragment fragment, View view) {
        Intent intent = new Intent(fragment.requireContext(), AnimeGeneratorActivity.class);
        fragment.startActivity(intent);
    }
    /**
     * share is null when the fragment had no activity at view creation; isShown is then false and
     * the info page opens.
     */
    private static void onDrawingClick(SharedPreferences share, SparklesFragment fragment, View view) {
        boolean isShown = share != null && share.getBoolean("TracingInfoPageShown", false);

        if(isShown) {
            Intent intent = new Intent(fragment.requireContext(), DrawingImageListActivity.class);
            fragment.startActivity(intent);
        } else {
            Intent intent = new Intent(fragment.requireContext(), TracingInfoActivity.class);
            fragment.startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(comics.toon.superheros.daily.R.layout.fragment_sparkles, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        LinearLayout generateLayout = view.findViewById(comics.toon.superheros.daily.R.id.imageGenerateLayout);
        LinearLayout drawingLayout = view.findViewById(comics.toon.superheros.daily.R.id.imageDrawingLayout);

        // Preferences are resolved once here and captured by the click lambda, so each tap
        // re-reads the flag from this same object.
        Context context = getActivity();
        SharedPreferences share;
        if(context==null)
            share = null;
        else {
            Context packageContext = getActivity();
            share = context.getSharedPreferences(packageContext != null ? packageContext.getPackageName() : null, Context.MODE_PRIVATE);
        }

        generateLayout.setOnClickListener(view1 -> onGenerateClick(SparklesFragment.this, view1));
        drawingLayout.setOnClickListener(view1 -> onDrawingClick(share, SparklesFragment.this, view1));
    }


}
