// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (not served by Maven Central): keeps custom keys, recorded exceptions and the user id in memory; reports nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** Latest value set for each custom key. */
    public final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every recordException call, in order. */
    public final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<>());

    private volatile String userId;

    private FirebaseCrashlytics() { }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public String getUserId() {
        return userId;
    }
}
