// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network SDK, not served).
package com.facebook.ads;

import java.util.EnumSet;

public class NativeAd {
    public enum MediaCacheFlag {
        ;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }
}
