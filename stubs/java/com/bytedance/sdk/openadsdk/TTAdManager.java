/*
 * Stand-in for the ByteDance/Pangle ad SDK, which no registry here serves: only the members the
 * app calls. It serves no ads: each banner request is answered with a blank view of the asked size.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
