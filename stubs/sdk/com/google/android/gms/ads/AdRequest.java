// Stand-in for AdMob's AdRequest (not served by Maven Central): an empty request built by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() { }

    public static class Builder {

        public Builder() { }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
