// Stand-in for the Yandex Mobile Ads SDK's BannerAdSize (not served by Maven Central): holds the requested width in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {

    private final int widthDp;

    private BannerAdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static BannerAdSize stickySize(Context context, int widthDp) {
        return new BannerAdSize(widthDp);
    }

    public int getWidth() {
        return widthDp;
    }
}
