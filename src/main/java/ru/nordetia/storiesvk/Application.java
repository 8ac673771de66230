package ru.nordetia.storiesvk;

import c.p.b_2;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Application extends b_2 {
    private Tracker tracker;

    /**
     * Builds one tracker on the first call and returns that same instance afterwards. The method
     * is synchronized so that two threads making the first call together cannot each create a
     * tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXXX-X");
            tracker.H0(true);
        }
        return tracker;
    }
}
