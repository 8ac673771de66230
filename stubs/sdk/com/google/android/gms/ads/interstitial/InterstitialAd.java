// Stand-in for AdMob's InterstitialAd (not served by Maven Central): load always succeeds, show opens a plain placeholder dialog and reports it to the full-screen callback.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback fullScreenCallback;

    public InterstitialAd() { }

    /** Posts callback.onAdLoaded with a new ad. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenCallback = callback;
    }

    /** A placeholder dialog; reports onAdShowedFullScreenContent() to the full-screen callback if set. */
    public void show(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("AdMob").setPositiveButton("OK", null).show();
        FullScreenContentCallback current = fullScreenCallback;
        if (current != null) {
            current.onAdShowedFullScreenContent();
        }
    }
}
