package com.pelbezo.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part on Robolectric: the store's billing service behind the intent that
 * ShopActivity binds, the launcher start, and the splash's 3 s.
 */
public class AppHost {

    public static StoreBillingService store;

    /** Hands the store's billing service to bindService for the intent that ShopActivity sends. */
    public static void bindStore(StoreBillingService service) {
        store = service;
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", StoreBillingService.class.getName()), store);
    }

    /** Starts SplashScreen and returns the MainActivity that it asks for, set up. */
    public static ActivityController<MainActivity> start() throws InterruptedException {
        bindStore(new StoreBillingService(RuntimeEnvironment.getApplication()));

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = nextStarted(splash.get());
        splash.pause();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Waits up to 10 s for the activity that the splash's own thread starts. */
    public static Intent nextStarted(SplashScreen splash) throws InterruptedException {
        Intent next = null;
        for (int waited = 0; next == null && waited < 10000; waited += 50) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }
}
