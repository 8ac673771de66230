// Stand-in for the Yandex Mobile Ads SDK's BannerAdView (not served by Maven Central): a plain placeholder view; loading reports through the listener.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends TextView {

    private String adUnitId;
    private BannerAdSize adSize;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
        setText("Yandex Ads");
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#212121"));
        setBackgroundColor(Color.parseColor("#FFC107"));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** Always succeeds: posts onAdLoaded to whichever listener is set when it runs. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdEventListener current = listener;
            if (current != null) {
                current.onAdLoaded();
            }
        });
    }

    /** Drops the listener, so pending load callbacks are not delivered. */
    public void destroy() {
        listener = null;
    }
}
