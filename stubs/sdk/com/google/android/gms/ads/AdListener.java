// Stand-in for AdMob's AdListener (not served by Maven Central): no-op callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public AdListener() { }

    public void onAdFailedToLoad(LoadAdError error) { }

    public void onAdLoaded() { }
}
