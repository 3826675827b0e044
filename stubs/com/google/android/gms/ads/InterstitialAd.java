// Stand-in for the Google Mobile Ads SDK, which no registry serves: loading marks the ad loaded,
// and show() counts it as shown and closed at once. No network is used.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /** Interstitials shown so far, in this process. */
    public static int shownCount;

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        shownCount++;
        listener.onAdClosed();
    }
}
