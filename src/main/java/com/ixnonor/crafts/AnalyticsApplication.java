package com.ixnonor.crafts;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import comics.toon.superheros.daily.R;

/**
 * The app: counts its loads (MainActivity offers the full app on every third), applies the theme
 * chosen in Settings, holds the analytics tracker the screens report to, and sets WorkManager up
 * on first use.
 */
public class AnalyticsApplication extends Application implements Configuration.Provider {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefs.edit().putInt("total_appload", prefs.getInt("total_appload", 0) + 1).apply();
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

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
