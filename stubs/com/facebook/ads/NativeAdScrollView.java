// Stand-in for com.facebook.ads.NativeAdScrollView (Facebook Audience Network SDK, not served).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty view: the stand-in manager never has ads to scroll through.
 */
public class NativeAdScrollView extends View {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }

    // No ad is shown, so the banner takes no room.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
