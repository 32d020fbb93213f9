/*
 * Initialises the ad SDK with the app id and hands out its manager; init must run before get,
 * which RpApplication does in onCreate.
 */
package com.ixmefen.yuyinhongbaotools.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The ad SDK, set up once for the app.
 */
public class TTAdManagerHolder {
    public static final String AD_APP_ID = "YOUR_AD_APP_ID";

    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(AD_APP_ID).build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
