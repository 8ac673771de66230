// Stand-in for the myTarget SDK's MyTargetConfig (not served by Maven Central): an empty settings object with a copying builder.
package com.my.target.common;

public final class MyTargetConfig {

    private MyTargetConfig() { }

    public static final class Builder {

        public Builder() { }

        /** Copies settings from config; a null config is ignored. */
        public Builder from(MyTargetConfig config) {
            return this;
        }

        public MyTargetConfig build() {
            return new MyTargetConfig();
        }
    }
}
