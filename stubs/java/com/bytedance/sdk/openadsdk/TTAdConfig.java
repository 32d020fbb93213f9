/*
 * Stand-in for the ByteDance/Pangle ad SDK, which no registry here serves: only the members the
 * app calls. It serves no ads: each banner request is answered with a blank view of the asked size.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private final String appId;

    private TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
