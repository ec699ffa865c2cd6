// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): events and their parameters
// go to the log (tag FirebaseAnalytics) instead of Google's servers.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
