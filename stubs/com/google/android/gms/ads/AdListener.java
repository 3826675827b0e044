// Stand-in for the Google Mobile Ads SDK, which no registry serves: lets the app's ad code run.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
