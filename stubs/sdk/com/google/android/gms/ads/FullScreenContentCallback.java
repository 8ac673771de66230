// Stand-in for AdMob's FullScreenContentCallback (not served by Maven Central): no-op callbacks.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public FullScreenContentCallback() { }

    public void onAdShowedFullScreenContent() { }

    public void onAdFailedToShowFullScreenContent(AdError error) { }
}
