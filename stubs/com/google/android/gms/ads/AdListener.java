// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served).
package com.google.android.gms.ads;

/**
 * Callbacks of a banner or interstitial. The stand-ins only ever call onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
