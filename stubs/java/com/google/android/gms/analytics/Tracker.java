// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics): each hit
// is written to the log (tag GoogleAnalytics) instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", String.valueOf(params));
    }
}
