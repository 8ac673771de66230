// Stand-in for the myTarget SDK's InterstitialAd (not served by Maven Central): loading always succeeds; show opens a plain placeholder dialog and reports onDisplay.
package com.my.target.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(IAdLoadingError error, InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) { }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Posts onLoad to whichever listener is set when it runs. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener current = listener;
            if (current != null) {
                current.onLoad(this);
            }
        });
    }

    public void show(Context context) {
        new AlertDialog.Builder(context).setMessage("myTarget").setPositiveButton("OK", null).show();
        InterstitialAdListener current = listener;
        if (current != null) {
            current.onDisplay(this);
        }
    }

    /** Drops the listener, so pending callbacks are not delivered. */
    public void destroy() {
        listener = null;
    }
}
