// Stand-in for AdMob's MobileAds (not served by Maven Central): initialize and setAppVolume do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() { }

    /** Nothing to set up. */
    public static void initialize(Context context) { }

    /** Ignored. */
    public static void setAppVolume(float volume) { }
}
