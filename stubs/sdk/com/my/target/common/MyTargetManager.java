// Stand-in for the myTarget SDK's MyTargetManager (not served by Maven Central): holds the SDK config; initSdk does nothing.
package com.my.target.common;

import android.content.Context;

public final class MyTargetManager {

    private static volatile MyTargetConfig sdkConfig = new MyTargetConfig.Builder().build();

    private MyTargetManager() { }

    public static MyTargetConfig getSdkConfig() {
        return sdkConfig;
    }

    public static void setSdkConfig(MyTargetConfig config) {
        sdkConfig = config;
    }

    public static void initSdk(Context context) { }
}
