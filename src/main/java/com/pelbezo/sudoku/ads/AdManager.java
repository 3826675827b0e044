/*
 * Keeps one shared interstitial ad, one banner view and the current activity in static fields, and
 * shows ads only when no purchase has been made. setActivity must run before initInterstitial,
 * which builds the interstitial once and starts its first load. setBannerView must run before
 * setBannerVisibility. After each close the listener requests the next interstitial, so a later
 * showInterstitial can find one already loaded.
 */
package com.pelbezo.sudoku.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelbezo.sudoku.AppUtils;

public class AdManager {
	
	private static InterstitialAd interstitialAd;
	private static AdView bannerView;
	private static Activity currentActivity;

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void initInterstitial() {
        // The null check turns repeat calls into no-ops, so only one listener is attached and only
        // one initial load is started.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(currentActivity);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdClosed() {
                    // preload the next interstitial once the current one is dismissed
                    interstitialAd.loadAd(createAdRequest());
                }
            });
            loadInterstitial();
        }
    }

    public static void loadInterstitial() {
        interstitialAd.loadAd(createAdRequest());
    }

    public static boolean isInterstitialReady() {
        // The purchase check runs first, so a purchase hides the ad even when one is loaded.
        return !AppUtils.hasAnyPurchase() && interstitialAd.isLoaded();
    }

    public static void showInterstitial() {
        if (isInterstitialReady()) {
            interstitialAd.show();
        }
    }

    public static void setBannerView(AdView view) {
        bannerView = view;
    }

    public static void setBannerVisibility(int visibility) {
        // With no purchase and a network, the banner is shown and reloaded whatever visibility was
        // asked for; otherwise the requested visibility is applied as given.
        if (!AppUtils.hasAnyPurchase() && AppUtils.isNetworkAvailable(currentActivity)) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.loadAd(createAdRequest());
        }
        else {
            bannerView.setVisibility(visibility);
        }
    }
}
