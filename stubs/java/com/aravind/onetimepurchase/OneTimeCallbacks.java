// Stand-in for the one-time purchase module com.aravind.onetimepurchase (not served): its callbacks.
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimeCallbacks {
    /** Called after the offer's product has been bought. */
    public interface Callback {
        void onAction(Context context);
    }
}
