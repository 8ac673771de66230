// Stand-in for the Yandex Mobile Ads SDK's InterstitialAd (not served by Maven Central): show opens a plain placeholder dialog and reports shown and an impression to the listener.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd {

    private InterstitialAdEventListener listener;

    public InterstitialAd() { }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Yandex Ads").setPositiveButton("OK", null).show();
        InterstitialAdEventListener current = listener;
        if (current != null) {
            current.onAdShown();
            current.onAdImpression(new ImpressionData("stand-in impression"));
        }
    }
}
