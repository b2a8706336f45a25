/*
 * Drives the ad code of the My works screen through Robolectric's main looper. Each test opens
 * MyWorksActivity after one saved photo, either after a SplashActivity launch (which sets the ad
 * preferences) or without one. It records the class of every view added to the adLayout box, moves
 * the looper clock with idleFor so delayed banner checks run, and reads the SharedPreferences
 * counters back through AppUtils. All calls of works() in one test share the added list, so it
 * must be cleared before a second screen is opened.
 */
package com.brarerio.spidey.photoeditor.camera.App;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brarerio.spidey.photoeditor.camera.App.Activity.MyApplication;
import com.brarerio.spidey.photoeditor.camera.App.Activity.MyWorksActivity;
import com.brarerio.spidey.photoeditor.camera.App.Activity.SplashActivity;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner and interstitial paths of a screen with adLayout (My works), against the stand-ins. */
public class AdsJobsTest extends AppTest {
    /**
     * Classes of the views added to adLayout, in order. JUnit makes a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<Class<?>> added = new ArrayList<>();

    /** The launch (which sets the ad preferences), one saved photo, then My works. */
    private MyWorksActivity works(boolean launch) throws Exception {
        // When launch is false the ad preferences stay as earlier steps left them, such as a
        // changed banner_ad_type or premium_user.
        if (launch) start(SplashActivity.class, new Intent());
        photo("PhotoEditor/saved1.jpg");
        MyWorksActivity works = start(MyWorksActivity.class, new Intent());
        // The listener is attached only after start() has settled, so it records just the views
        // that later delayed checks add.
        box(works).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                added.add(child.getClass());
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return works;
    }

    private static LinearLayout box(MyWorksActivity works) {
        return works.findViewById(R.id.adLayout);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, which is how
     * the timed banner checks are reached.
     */
    private static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void bannerGoesFromSharedToOwnGoogleThenFacebookAndStops() throws Exception {
        MyWorksActivity works = works(true);
        MyApplication my = (MyApplication) works.getApplication();
        assertFalse(AppUtils.isPremiumUser(works) || AppUtils.isAdsRemoved(works));
        assertFalse(my.hasAdView());
        // At 1.5 s the first check has created MyApplication's shared banner; it has not loaded,
        // so the box stays hidden and empty and reload_ad_view is set.
        after(1500);
        assertTrue("the first check asks MyApplication's shared banner", my.hasAdView());
        assertFalse(my.isAdLoaded());
        assertEquals(View.GONE, box(works).getVisibility());
        assertEquals(0, box(works).getChildCount());
        assertTrue(AppUtils.getBooleanPref(works, "reload_ad_view", false));
        // Another 1.5 s: the screen adds its own Google banner, then a Facebook one as the
        // fallback, and shows the box.
        after(1500);
        assertEquals(Arrays.<Class<?>>asList(com.google.android.gms.ads.AdView.class, com.facebook.ads.AdView.class), added);
        assertEquals(View.VISIBLE, box(works).getVisibility());
        // Ten further seconds add nothing, so after one fallback the chain stops.
        after(10000);
        assertEquals("one fallback, no bouncing", 2, added.size());

        // With banner_ad_type 2 the order is reversed: Facebook is tried first, then Google.
        // works(false) opens the new screen without a launch, so the preference is kept.
        AppUtils.putInt(works, "banner_ad_type", 2);
        // The list is shared with the first screen, so it is emptied before the second screen adds
        // views.
        added.clear();
        MyWorksActivity next = works(false);
        after(1500);
        assertEquals(Arrays.<Class<?>>asList(com.facebook.ads.AdView.class, com.google.android.gms.ads.AdView.class), added);
        assertEquals(View.VISIBLE, box(next).getVisibility());
    }

    @Test
    public void everyThirdAdCheckAsksForAnInterstitialThatFailsQuietly() throws Exception {
        MyWorksActivity works = works(true);
        assertEquals("the screen's own check on opening", 1, AppUtils.getIntPref(works, "interstitial_count", 0));
        int shown = ShadowDialog.getShownDialogs().size();
        View previous = works.findViewById(R.id.frm_previous);
        // Second check: the counter reaches 2 and no dialog appears.
        previous.performClick();
        settle(2);
        assertEquals(2, AppUtils.getIntPref(works, "interstitial_count", 0));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Third check: the interstitial is requested, and a ProgressDialog with the please-wait
        // text is shown while it loads.
        previous.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        assertTrue(wait.isShowing());
        assertEquals(works.getString(R.string.please_wait), shadowOf((ProgressDialog) wait).getMessage());
        settle(2);
        assertFalse("the failed load takes the wait dialog down", wait.isShowing());
        assertEquals(3, AppUtils.getIntPref(works, "interstitial_count", 0));
        // The fourth check shows no dialog, so the wait dialog from the third check is the only
        // one added since opening.
        previous.performClick();
        settle(2);
        assertEquals(4, AppUtils.getIntPref(works, "interstitial_count", 0));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("rotation counts only after a banner loaded", -1, AppUtils.getIntPref(works, "rotate_count", -1));
    }

    @Test
    public void premiumUserGetsNoBannerNorInterstitial() throws Exception {
        // The launch runs before premium_user is set, so works(false) opens the screen under the
        // flag without launching again.
        start(SplashActivity.class, new Intent());
        AppUtils.putBoolean(app, "premium_user", true);
        MyWorksActivity works = works(false);
        works.findViewById(R.id.frm_previous).performClick();
        // Five seconds cover the delayed banner checks; with the flag set none of them creates a
        // banner or adds a view, and interstitial_count is never written.
        after(5000);
        assertFalse(((MyApplication) works.getApplication()).hasAdView());
        assertTrue(added.isEmpty());
        assertEquals(-1, AppUtils.getIntPref(works, "interstitial_count", -1));
    }
}
