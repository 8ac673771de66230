// Stand-in for the Yandex Mobile Ads SDK's AdRequestError (not served by Maven Central): a plain value holding a description.
package com.yandex.mobile.ads.common;

public class AdRequestError {

    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
