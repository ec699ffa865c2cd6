package com.ixnonor.crafts;

import android.app.Application;

import androidx.work.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import comics.toon.superheros.daily.R;

/** The app: holds the analytics tracker the screens report to, and sets WorkManager up on first use. */
public class AnalyticsApplication extends Application implements Configuration.Provider {
    private Tracker tracker;

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
