/*
 * Android application class that sets up AppServices once when the process starts and hands out
 * one shared Google Analytics tracker, created the first time it is asked for.
 */
package ru.nordetia.storiesvk;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import app.services.AppServices;

public class Application extends android.app.Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        AppServices.create(this);
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker; every later call returns
     * the cached instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXXX-X");
            tracker.H0(true);
        }
        return tracker;
    }
}
