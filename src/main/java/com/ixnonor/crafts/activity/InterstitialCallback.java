package com.ixnonor.crafts.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * The interstitial shown before a category list: when it is dismissed or fails to show, the ad is
 * used up and the list opens.
 */
public class InterstitialCallback extends FullScreenContentCallback {
    final MainActivity activity;
    final String code, title;
    final boolean tag, sliding;

    public InterstitialCallback(MainActivity activity, String code, String title, boolean tag, boolean sliding) {
        this.activity = activity;
        this.code = code;
        this.title = title;
        this.tag = tag;
        this.sliding = sliding;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        MainActivity.setFirstAdShown(true);
        open();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        open();
    }

    void open() {
        MainActivity.setInterstitialAd(activity, null);
        MainActivity.setAdLoaded(false);
        activity.openVideoList(code, title, tag, sliding);
    }
}
