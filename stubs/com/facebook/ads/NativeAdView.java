// Stand-in for com.facebook.ads.NativeAdView (Facebook Audience Network SDK, not served).
package com.facebook.ads;

public class NativeAdView {
    public enum Type {
        HEIGHT_120
    }
}
