// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not served).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        // No request is ever sent, so test devices change nothing.
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
