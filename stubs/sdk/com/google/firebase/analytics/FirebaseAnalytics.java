// Stand-in for Firebase Analytics' FirebaseAnalytics (not served by Maven Central): keeps logged events and user properties in memory for tests; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    /** One logged event: its name and the params it was given (may be null). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final class Param {
        public static final String METHOD = "method";
        public static final String SCREEN_NAME = "screen_name";

        private Param() { }
    }

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";

        private Event() { }
    }

    private static FirebaseAnalytics instance;

    /** Every logEvent call, in order. */
    public final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    /** Latest value set for each user property (values may be null). */
    public final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new LoggedEvent(name, params));
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
