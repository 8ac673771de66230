// Stand-in for the Yandex Mobile Ads SDK's MobileAds (not served by Maven Central): initialize just posts the completion callback to the main thread.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {

    private MobileAds() { }

    public static void initialize(Context context, InitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
        }
    }
}
