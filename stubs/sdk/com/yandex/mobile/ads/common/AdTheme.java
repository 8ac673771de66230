// Stand-in for the Yandex Mobile Ads SDK's AdTheme (not served by Maven Central): the preferred ad colour theme.
package com.yandex.mobile.ads.common;

public enum AdTheme {
    LIGHT,
    DARK
}
