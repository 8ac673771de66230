// Stand-in for the Yandex Mobile Ads SDK's AdRequest (not served by Maven Central): a plain banner request carrying the preferred theme.
package com.yandex.mobile.ads.common;

public final class AdRequest {

    private final AdTheme preferredTheme;

    private AdRequest(AdTheme preferredTheme) {
        this.preferredTheme = preferredTheme;
    }

    /** May be null. */
    public AdTheme getPreferredTheme() {
        return preferredTheme;
    }

    public static final class Builder {
        private AdTheme preferredTheme;

        public Builder() { }

        public Builder setPreferredTheme(AdTheme theme) {
            preferredTheme = theme;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(preferredTheme);
        }
    }
}
