// Stand-in for the Yandex Mobile Ads SDK's InitializationListener (not served by Maven Central): told when MobileAds.initialize finishes.
package com.yandex.mobile.ads.common;

@FunctionalInterface
public interface InitializationListener {
    void onInitializationCompleted();
}
