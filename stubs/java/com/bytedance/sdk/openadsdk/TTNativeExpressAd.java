/*
 * Stand-in for the ByteDance/Pangle ad SDK, which no registry here serves: only the members the
 * app calls. It serves no ads: each banner request is answered with a blank view of the asked size.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private View view;

    TTNativeExpressAd(Context context, int width, int height) {
        view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public View getExpressAdView() {
        return view;
    }

    public void render() {
    }

    public void destroy() {
        view = null;
    }
}
