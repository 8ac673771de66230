// Stand-in for AdMob's LoadAdError (not served by Maven Central): a plain ad error.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
