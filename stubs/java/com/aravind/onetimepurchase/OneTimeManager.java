// Stand-in for the one-time purchase module com.aravind.onetimepurchase (not served): hands the app's
// listeners to the offer screen PremiumOneTime.
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimeManager {
    public void setListeners(String packageName, PremiumOneTime.Listener listener, Context context,
                             OneTimeCallbacks.Callback callback) {
        PremiumOneTime.listener = listener;
        PremiumOneTime.callback = callback;
    }
}
