// Stand-in for the Yandex Mobile Ads SDK's InterstitialAdEventListener (not served by Maven Central): interstitial display callbacks.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface InterstitialAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError error);

    void onAdDismissed();

    void onAdClicked();

    /** impressionData may be null. */
    void onAdImpression(ImpressionData impressionData);
}
