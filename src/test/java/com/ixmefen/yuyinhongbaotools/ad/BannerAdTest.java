/*
 * Opens each of six screens, first as a user without VIP and then as a VIP one, and counts the
 * children of the banner container. Without VIP the container must hold exactly one view, and with
 * VIP none. After pause, stop and destroy it must be empty again, so each screen removes its
 * banner when torn down.
 */
package com.ixmefen.yuyinhongbaotools.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixmefen.yuyinhongbaotools.AppTestBase;
import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.view.activity.BeProxyActivity;
import com.ixmefen.yuyinhongbaotools.view.activity.HelpQQActivity;
import com.ixmefen.yuyinhongbaotools.view.activity.HelpWeiChatActivity;
import com.ixmefen.yuyinhongbaotools.view.activity.PayActivity;
import com.ixmefen.yuyinhongbaotools.view.activity.UserPhoneBindActivity;
import com.ixmefen.yuyinhongbaotools.view.activity.WeWorkDIngTalkActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BannerAdTest extends AppTestBase {

    @Test
    public void bannerShowsForNonVipUsersOnlyAndIsReleased() {
        List<Class<? extends Activity>> screens = List.of(HelpQQActivity.class, HelpWeiChatActivity.class,
                PayActivity.class, BeProxyActivity.class, UserPhoneBindActivity.class, WeWorkDIngTalkActivity.class);
        for (boolean vip : new boolean[] {false, true}) {
            signIn(vip ? 2 : 1, vip ? "openid_vip" : "openid_user", vip);
            for (Class<? extends Activity> screen : screens) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
                ViewGroup container = controller.get().findViewById(R.id.express_container);
                assertEquals(screen.getSimpleName(), vip ? 0 : 1, container.getChildCount());
                // The container reference is taken before teardown, so the count after destroy
                // shows the banner was removed from that same view.
                controller.pause().stop().destroy();
                assertEquals(screen.getSimpleName(), 0, container.getChildCount());
            }
        }
    }
}
