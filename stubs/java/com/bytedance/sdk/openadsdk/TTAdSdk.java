/*
 * Stand-in for the ByteDance/Pangle ad SDK, which no registry here serves: only the members the
 * app calls. It serves no ads: each banner request is answered with a blank view of the asked size.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager adManager;

    public static synchronized void init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new TTAdManager();
        }
    }

    public static synchronized TTAdManager getAdManager() {
        if (adManager == null) {
            throw new IllegalStateException("TTAdSdk.init was not called");
        }
        return adManager;
    }
}
