/*
 * Two-page introduction shown before the tracing image list. secondPageShown is the only page
 * state: Next on page one swaps the picture, heading, description, selection layout and button
 * labels to page two, and Previous reverses those changes. Next on page two writes
 * "TracingInfoPageShown" = true to the package-named preferences, which SparklesFragment reads to
 * skip this screen later. It then opens DrawingImageListActivity and finishes.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.Locale;

public final class TracingInfoActivity extends AppCompatActivity
{
    /**
     * Acts only on page two, where it restores every view that page two changed, including hiding
     * this button and resetting the Next label.
     */
    private static void onPreviousClick(TracingInfoActivity activity, View view) {
        if (activity.secondPageShown) {
            activity.previousButton.setVisibility(View.INVISIBLE);
            activity.buttonNext.setText(activity.getResources().getString(comics.toon.superheros.daily.R.string.next));
            activity.secondPageShown = false;

            Glide.with(activity)
                    .load(comics.toon.superheros.daily.R.drawable.tracing_info_one)
                    .fitCenter()
                    .into(activity.imageView);

            activity.headingTextView.setText(activity.getResources().getString(comics.toon.superheros.daily.R.string.tripod));
            activity.descriptionTextView.setText(activity.getResources().getString(comics.toon.superheros.daily.R.string.tripod_desc));

            activity.firstSelectLayout.setVisibility(View.VISIBLE);
            activity.secondSelectLayout.setVisibility(View.GONE);
        }
    }

    private static void onNextClick(TracingInfoActivity activity, SharedPreferences share, View view) {
        if (activity.secondPageShown) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            share.edit()
                    .putBoolean("TracingInfoPageShown", true)
                    .apply();

            activity.startActivity(new Intent(activity, DrawingImageListActivity.class));
            // finish removes this screen from the back stack, so Back from the list does not
            // return here.
            activity.finish();
        } else {
            activity.secondPageShown = true;

            Glide.with(activity)
                    .load(comics.toon.superheros.daily.R.drawable.tracing_info_two)
                    .fitCenter()
                    .into(activity.imageView);


            // Builds the page-two button label by lowercasing with Locale.ROOT and upper-casing
            // the first char, e.g. "START" becomes "Start"; an empty string is left empty.
            String text = activity.getResources().getString(comics.toon.superheros.daily.R.string.start);
            String lowercaseText = text.toLowerCase(Locale.ROOT);

            if (lowercaseText.length() > 0) {
                char firstChar = Character.toUpperCase(lowercaseText.charAt(0));
                String restOfString = lowercaseText.substring(1);
                lowercaseText = firstChar + restOfString;
            }

            activity.buttonNext.setText(lowercaseText);

            activity.headingTextView.setText(activity.getResources().getString(comics.toon.superheros.daily.R.string.canvas));
            activity.descriptionTextView.setText(activity.getResources().getString(comics.toon.superheros.daily.R.string.canvas_desc));

            activity.firstSelectLayout.setVisibility(View.GONE);
            activity.secondSelectLayout.setVisibility(View.VISIBLE);

            activity.previousButton.setVisibility(View.VISIBLE);
        }
    }

    private ImageView imageView;
    private Button buttonNext;
    private LinearLayout firstSelectLayout;
    private LinearLayout secondSelectLayout;
    private TextView headingTextView;
    private TextView descriptionTextView;

    /**
     * false means page one; only the two click handlers change it, and the activity starts on page
     * one.
     */
    private boolean secondPageShown;
    private Button previousButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(comics.toon.superheros.daily.R.layout.activity_tracing_info);

        // The same preferences file name that the fragment reads, which ties the saved flag to
        // that check.
        SharedPreferences share = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        imageView = findViewById(comics.toon.superheros.daily.R.id.traceInfoImageView);
        buttonNext = findViewById(comics.toon.superheros.daily.R.id.nextButton);
        previousButton = findViewById(comics.toon.superheros.daily.R.id.previousButton);

        firstSelectLayout = findViewById(comics.toon.superheros.daily.R.id.firstSelectLayout);
        secondSelectLayout = findViewById(comics.toon.superheros.daily.R.id.secondSelectLayout);

        headingTextView = findViewById(comics.toon.superheros.daily.R.id.headingTextView);
        descriptionTextView = findViewById(comics.toon.superheros.daily.R.id.descriptionTextView);

        // Loads page one's picture; onPreviousClick reloads this same drawable when going back.
        Glide.with(this)
                .load(comics.toon.superheros.daily.R.drawable.tracing_info_one)
                .fitCenter()
                .into(imageView);

        previousButton.setOnClickListener(view -> onPreviousClick(TracingInfoActivity.this, view));
        buttonNext.setOnClickListener(view -> onNextClick(TracingInfoActivity.this, share, view));
    }
}
