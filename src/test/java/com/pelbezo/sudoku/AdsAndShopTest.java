/*
 * Drives the main screen on Robolectric to check the ads and the remove-ads purchase. Each test
 * starts MainActivity through AppHost, which binds a fresh StoreBillingService. It then clicks
 * through settings, statistics or help and reads the banner, the interstitial count, the toasts
 * and the started intents. openShop follows the settings' remove-ads entry into ShopActivity and
 * waits for the store's answer. bought reads the saved purchase flag, so a purchase test can check
 * both the shop's reaction and what a later start of MainActivity does with that flag.
 */
package com.pelbezo.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsAndShopTest {

    /**
     * Assigned by each test from AppHost.start(); every helper reads it, so a test must set it
     * before calling one.
     */
    private MainActivity main;

    /**
     * ShadowDialog.getLatestDialog returns the most recently shown dialog, so the click has to
     * come first for the settings popup to be the one returned.
     */
    private Dialog settings() {
        main.findViewById(R.id.llTopSetting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Remove ads in the settings, and the shop that it opens once the store has answered. */
    private ShopActivity openShop() throws InterruptedException {
        // The click only asks for ShopActivity to start, so the intent is taken from the shadow
        // and the activity is built from it by hand.
        settings().findViewById(R.id.llRemoveAds).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // Idles the main looper in 10 ms steps for at most 5 s. It stops as soon as the shop
        // either finishes or sends an intent sender request. Without this loop the caller would
        // see neither outcome.
        for (int waited = 0; waited < 5000 && !shop.isFinishing()
                && shadowOf(shop).getLastIntentSenderRequest() == null; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shop;
    }

    /**
     * A missing remove_ads key reads as 0, which counts as nothing bought; any positive count
     * counts as bought.
     */
    private boolean bought() {
        return main.getSharedPreferences("pcinfo", Context.MODE_PRIVATE).getInt("remove_ads", 0) > 0;
    }

    /**
     * Closing statistics is one of the points where the interstitial may show, which the ad tests
     * count.
     */
    private void closeStatistics() {
        main.findViewById(R.id.llTopStat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();
    }

    @Test
    public void withNothingBoughtTheBannerShowsAndClosingStatisticsOrHelpShowsTheInterstitial() throws Exception {
        main = AppHost.start().get();
        TextView banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());

        // shownCount is read as a static field and can carry over from earlier tests in the run,
        // so the test checks the rise: one for statistics and one for help gives shown + 2.
        int shown = InterstitialAd.shownCount;
        closeStatistics();
        main.findViewById(R.id.llTopHelp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivBack).performClick();
        assertEquals(shown + 2, InterstitialAd.shownCount);
    }

    @Test
    public void aCancelledPurchaseClosesTheShopAndTheAdsStay() throws Exception {
        main = AppHost.start().get();
        ShopActivity shop = openShop();
        // With nothing owned the shop goes on to a purchase request with request code 1001, the
        // code the results below are fed back under.
        assertEquals(1001, shadowOf(shop).getLastIntentSenderRequest().requestCode);

        // A cancelled result must finish the shop, and neither the preference flag nor
        // AppUtils.hasAnyPurchase may then report a purchase.
        shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_CANCELED, StoreBillingService.cancelledPurchase());
        assertTrue(shop.isFinishing());
        assertFalse(bought());
        assertFalse(AppUtils.hasAnyPurchase());
    }

    @Test
    public void aPaidPurchaseRemovesTheAdsFromThenOn() throws Exception {
        main = AppHost.start().get();
        ShopActivity shop = openShop();
        // A paid result for remove_ads sets the flag, shows the congratulation toast and closes
        // the shop.
        shadowOf(shop).callOnActivityResult(1001, Activity.RESULT_OK, StoreBillingService.paidPurchase("remove_ads"));
        assertTrue(bought());
        assertEquals("Congratulation. Ads is removed completely", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.isFinishing());

        // A fresh start reads the saved flag. The banner is INVISIBLE, closing statistics leaves
        // the interstitial count unchanged, the settings show the bought mark, and remove ads
        // starts no activity.
        main = AppHost.start().get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.adView).getVisibility());
        int shown = InterstitialAd.shownCount;
        closeStatistics();
        assertEquals(shown, InterstitialAd.shownCount);
        Dialog settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ivRemoveAds).getVisibility());
        settings.findViewById(R.id.llRemoveAds).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anItemTheStoreReportsOwnedIsRestored() throws Exception {
        main = AppHost.start().get();
        // Marks the item owned on the store that start() bound, before the shop asks. The shop
        // then finishes and restores the flag without any purchase request.
        AppHost.store.own("remove_ads");
        ShopActivity shop = openShop();
        assertTrue(shop.isFinishing());
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertTrue(bought());
    }

    @Test
    public void theShopSaysWhenTheItemIsNotOfferedOrBillingIsNotSupported() throws Exception {
        main = AppHost.start().get();
        // Rebinds a store whose SKU query is sent with an empty ITEM_ID_LIST; the shop finishes
        // with the cannot-purchase toast.
        AppHost.bindStore(new StoreBillingService(RuntimeEnvironment.getApplication()) {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                skus.putStringArrayList("ITEM_ID_LIST", new java.util.ArrayList<String>());
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
        });
        assertTrue(openShop().isFinishing());
        assertEquals("Can't purchase this time", ShadowToast.getTextOfLatestToast());

        // A second store answers 3 from isBillingSupported, which the shop meets with the
        // not-supported toast and finishing; the flag stays unset through both cases.
        AppHost.bindStore(new StoreBillingService(RuntimeEnvironment.getApplication()) {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 3;
            }
        });
        assertTrue(openShop().isFinishing());
        assertEquals("IAP doesn't support", ShadowToast.getTextOfLatestToast());
        assertFalse(bought());
    }

    @Test
    public void withoutANetworkRemoveAdsAndMoreAppsOnlySaySo() throws Exception {
        main = AppHost.start().get();
        Dialog settings = settings();
        settings.findViewById(R.id.llMoreApp).performClick();
        // With a network, more apps starts a VIEW intent; reading it here empties the
        // started-activity queue for the null check below.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes both entries show the internet toast and start nothing. That
        // gives exactly two toasts in this test, and the last one is that message.
        shadowOf(network).setActiveNetworkInfo(null);
        settings.findViewById(R.id.llRemoveAds).performClick();
        settings.findViewById(R.id.llMoreApp).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("please enable internet connection to continue", ShadowToast.getTextOfLatestToast());
    }
}
