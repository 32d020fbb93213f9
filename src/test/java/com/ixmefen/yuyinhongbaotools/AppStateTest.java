/*
 * Checks start-up state, sign-in storage, JSON parsing and dialog buttons under Robolectric.
 * Before the main looper runs, the config centers hold empty defaults. Once await lets the
 * server's answers arrive, the centers hold the server's values and the proxy config sits in
 * preferences as JSON. Sign-in is checked both through VipManager and through the JSON stored
 * under the user key.
 */
package com.ixmefen.yuyinhongbaotools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyConfigDTO;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import center.HongBaoConfigCenter;
import center.VIPConfigCenter;
import center.VipManager;
import constant.AppKeys;
import dialog.DialogFactory;
import util.JsonUtils;

public class AppStateTest extends AppTestBase {

    @Test
    public void startLoadsTheConfigsFromTheServer() {
        // The application class comes from the manifest, and UMConfigure reports its init as done
        // by the time the test starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RpApplication);
        assertTrue(UMConfigure.getInitStatus());
        // No main-looper idling has happened yet, so these assertions see the state before any
        // server answer.
        assertNull(VIPConfigCenter.getInstance().getConfig());
        assertNull(VIPConfigCenter.getInstance().getVipConfigInfo().customerService);
        assertFalse(HongBaoConfigCenter.getInstance().getHongbaoConfigDTO().isNowActivity());

        // The three conditions are awaited together, so the test waits for the last of them
        // whatever their order.
        await(() -> VIPConfigCenter.getInstance().getConfig() != null
                && HongBaoConfigCenter.getInstance().getHongbaoConfigDTO().isNowActivity()
                && RpApplication.getPreferences().contains(AppKeys.proxyConfigKey()));
        assertEquals("local_service", VIPConfigCenter.getInstance().getVipConfigInfo().customerService);
        assertEquals("6.6", HongBaoConfigCenter.getInstance().getHongbaoConfigDTO().newUserActivityPrice);
        assertEquals("30", JsonUtils.fromJson(RpApplication.getPreferences()
                .getString(AppKeys.proxyConfigKey(), ""), ProxyConfigDTO.class).proxyPayFee);
    }

    @Test
    public void userIsKeptUnderTheKeyPayActivityReads() {
        VipManager vipManager = VipManager.getInstance();
        assertNull(vipManager.getUserInfo().openId);
        assertFalse(vipManager.isLogin());

        // signIn builds a user from JSON and hands it to VipManager; id 1 with openid_user is a
        // signed-in user without VIP.
        signIn(1, "openid_user", false);
        assertEquals("openid_user", JsonUtils.fromJson(RpApplication.getPreferences()
                .getString(AppKeys.userInfoKey(), ""), HongbaoUserDTO.class).openId);
        assertTrue(vipManager.isLogin());
        assertFalse(vipManager.isVip());

        // Signing in again replaces the user, and the VIP flag alone switches isVip.
        signIn(2, "openid_vip", true);
        assertTrue(vipManager.isVip());
    }

    @Test
    public void jsonOfEmptyOrUnparsableTextIsNull() {
        // Covers both null branches of fromJson: empty text is rejected before Gson runs, and
        // truncated JSON raises a JsonParseException that is caught.
        assertNull(JsonUtils.fromJson("", HongbaoUserDTO.class));
        assertNull(JsonUtils.fromJson("{\"id\":", HongbaoUserDTO.class));
    }

    @Test
    public void eachDialogButtonRunsItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicked = new ArrayList<>();
        // Each pass builds a new non-cancelable dialog and clicks one button; the recorded order
        // shows confirm is bound to dialog_ok and cancel to dialog_cancel.
        for (int button : new int[] {R.id.dialog_ok, R.id.dialog_cancel}) {
            Dialog dialog = DialogFactory.createDialog(activity, "标题", "内容", "", "确定",
                    v -> clicked.add("confirm"), v -> clicked.add("cancel"), false);
            dialog.show();
            assertFalse(((ShadowDialog) Shadow.extract(dialog)).isCancelable());
            dialog.findViewById(button).performClick();
            // Either button also dismisses its dialog.
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("confirm", "cancel"), clicked);
    }
}
