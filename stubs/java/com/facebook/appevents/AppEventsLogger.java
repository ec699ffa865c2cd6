// Stand-in for Facebook's AppEventsLogger (com.facebook.android:facebook-core, which needs an app id and
// Facebook's servers): events go to the log (tag AppEventsLogger).
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", eventName);
    }
}
