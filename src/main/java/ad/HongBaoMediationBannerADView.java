package ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixmefen.yuyinhongbaotools.ad.HongBaoBannerADView;
import com.ixmefen.yuyinhongbaotools.ad.TTAdManagerHolder;

/**
 * The banner through the SDK's mediation: it takes its TTAdNative itself.
 */
public class HongBaoMediationBannerADView extends HongBaoBannerADView {
    public HongBaoMediationBannerADView(Activity activity, ViewGroup container) {
        super(activity, TTAdManagerHolder.get().createAdNative(activity), container);
    }
}
