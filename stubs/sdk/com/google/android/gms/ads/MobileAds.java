// Stand-in for the Google Mobile Ads (AdMob) SDK's MobileAds (not served by Maven Central), under the obfuscated names the app calls: a (initialize) and b (app volume) do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() { }

    /** Initialize: nothing to set up. */
    public static void a(Context context) { }

    /** Set the app volume: ignored. */
    public static void b(float volume) { }
}
