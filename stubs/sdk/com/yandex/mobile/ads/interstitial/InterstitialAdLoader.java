// Stand-in for the Yandex Mobile Ads SDK's InterstitialAdLoader (not served by Maven Central): loading always succeeds, posting a new InterstitialAd to the listener.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yandex.mobile.ads.common.AdRequestConfiguration;

public class InterstitialAdLoader {

    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) { }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    /** Posts onAdLoaded to whichever listener is set when it runs (none: nothing happens). */
    public void loadAd(AdRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdLoadListener current = listener;
            if (current != null) {
                current.onAdLoaded(new InterstitialAd());
            }
        });
    }
}
