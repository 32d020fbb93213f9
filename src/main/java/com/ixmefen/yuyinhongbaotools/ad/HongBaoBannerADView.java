/*
 * Wraps one express banner of the ad SDK. load requests an ad of the given size for a code id. The
 * first ad of a successful answer replaces whatever the container holds, is added as a view and is
 * rendered. destroy releases the current ad and empties the container, and load uses it before
 * showing a new ad. Load errors are only logged, so the container keeps its previous content.
 */
package com.ixmefen.yuyinhongbaotools.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * An express banner of the ad SDK, shown in its container.
 */
public class HongBaoBannerADView {
    private static final String TAG = "HongBaoBannerADView";
    private final Activity activity;
    private final TTAdNative adNative;
    private final ViewGroup container;
    private TTNativeExpressAd ad;

    public HongBaoBannerADView(Activity activity, TTAdNative adNative, ViewGroup container) {
        this.activity = activity;
        this.adNative = adNative;
        this.container = container;
    }

    public void load(String codeId, int width, int height) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setExpressViewAcceptedSize(width, height).build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, code + " " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A finishing activity gets no view, so a late answer does not add anything to a
                // screen that is being torn down.
                if (ads == null || ads.isEmpty() || activity.isFinishing()) {
                    return;
                }
                // The previous ad is cleared first, so repeated loads keep at most one ad in the
                // container.
                destroy();
                ad = ads.get(0);
                container.addView(ad.getExpressAdView());
                ad.render();
            }
        });
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        container.removeAllViews();
    }
}
