// Stand-in for AdMob's InterstitialAdLoadCallback (not served by Maven Central): no-op callbacks.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public InterstitialAdLoadCallback() { }

    public void onAdFailedToLoad(LoadAdError error) { }

    public void onAdLoaded(InterstitialAd ad) { }
}
