// Stand-in for Google Analytics' Tracker (not served by Maven Central): holds its tracking id and the flag passed to H0 (the obfuscated name the app calls).
package com.google.android.gms.analytics;

public final class Tracker {

    private final String trackingId;
    private volatile boolean h0Flag;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void H0(boolean enabled) {
        h0Flag = enabled;
    }

    public String getTrackingId() {
        return trackingId;
    }

    /** The last value passed to H0 (false until it is called). */
    public boolean getH0Flag() {
        return h0Flag;
    }
}
