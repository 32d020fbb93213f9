/*
 * Robolectric tests of the proxy screens: the fee text before and after the proxy fee config loads
 * and once a proxy is stored, a proxy purchase that fails while unpaid and succeeds once marked
 * paid, share links with and without a proxy code, binding the payout account, and reward lists
 * with their sums. The stored proxy is kept as JSON in shared preferences under proxyInfoKey, and
 * several tests write or read it there directly. Answers from AppServer arrive on other threads,
 * so the checks on them wait until the expected state appears.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmefen.yuyinhongbaotools.AppTestBase;
import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.RpApplication;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyInfoDTO;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import center.VIPConfigCenter;
import constant.AppKeys;
import util.JsonUtils;

public class ProxyTest extends AppTestBase {

    /**
     * Writes the proxy JSON the screens read; only proxyCode and openId are set, and the values
     * are not escaped, so they must not contain quotes.
     */
    private static void storeProxy(String proxyCode, String openId) {
        RpApplication.getPreferences().edit().putString(AppKeys.proxyInfoKey(),
                "{\"proxyCode\":\"" + proxyCode + "\",\"openId\":\"" + openId + "\"}").commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void proxyScreenShowsTheFeeConfigOrTheDefault() {
        BeProxyActivity first = Robolectric.buildActivity(BeProxyActivity.class).setup().get();
        // Before the fee config is stored the screen shows its built-in default; the first
        // argument prints the actual text if the check fails.
        assertTrue(text(first, R.id.proxy_fee), text(first, R.id.proxy_fee).contains("代理费26元"));

        // The fee config is awaited through its preferences entry; a screen built after that shows
        // the configured fee, commission and discount.
        await(() -> RpApplication.getPreferences().contains(AppKeys.proxyConfigKey()));
        BeProxyActivity loaded = Robolectric.buildActivity(BeProxyActivity.class).setup().get();
        assertEquals("代理可自用，假如代理费30元，佣金比例40%", text(loaded, R.id.proxy_fee));
        assertEquals("好友通过邀请码注册享受优惠10%", text(loaded, R.id.proxy_discount_percent));

        storeProxy("P0003", "openid_proxy");
        loaded = Robolectric.buildActivity(BeProxyActivity.class).setup().get();
        // With a stored proxy the fee line shows its code and commission, and the button for
        // becoming a new proxy is hidden.
        assertEquals("代理码:P0003，佣金比例40%", text(loaded, R.id.proxy_fee));
        assertEquals(View.GONE, loaded.findViewById(R.id.be_new_proxy).getVisibility());
    }

    @Test
    public void unpaidProxyOrderFails() {
        signIn(1, "openid_user", false);
        BeProxyActivity activity = Robolectric.buildActivity(BeProxyActivity.class).setup().get();
        activity.findViewById(R.id.pay_type_ali).performClick();
        // The server keeps the order unpaid, so the failure toast appears and no proxy is stored.
        await(() -> "支付失败，请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(RpApplication.getPreferences().getString(AppKeys.proxyInfoKey(), null));
    }

    @Test
    public void paidProxyOrderStoresTheProxyAndAsksForTheAccount() throws Exception {
        signIn(1, "openid_user", false);
        BeProxyActivity activity = Robolectric.buildActivity(BeProxyActivity.class).setup().get();
        activity.findViewById(R.id.pay_type_ali).performClick();
        // Waiting for the toast ensures the order exists on the server, since markPaid only flags
        // orders already created.
        await(() -> "支付失败，请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
        // The user pays the order, and Alipay answers "9000" as on a device.
        AppServer.markPaid("openid_user");
        // Reflection reaches the private mHandler field, so renaming that field breaks this test.
        Field handler = BeProxyActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(activity)).obtainMessage(1, Map.of("resultStatus", "9000", "result", "")).sendToTarget();
        // After the paid report the screen stores the new proxy, and its code, read back from
        // preferences, must appear in the fee line.
        await(() -> RpApplication.getPreferences().contains(AppKeys.proxyInfoKey()));
        HongbaoProxyInfoDTO proxy = JsonUtils.fromJson(RpApplication.getPreferences()
                .getString(AppKeys.proxyInfoKey(), ""), HongbaoProxyInfoDTO.class);
        assertTrue(text(activity, R.id.proxy_fee).contains(proxy.proxyCode));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您已经成功开通代理", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Confirming the success dialog must lead to the payout-account screen.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(BindAliPayInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareCarriesTheOwnProxyCode() throws Exception {
        List<Object> sent = fakeWeChat();
        BeProxyActivity activity = Robolectric.buildActivity(BeProxyActivity.class).setup().get();
        // The first share runs with no stored proxy and the second after one is stored, so sent
        // holds a plain link first, then one carrying shareCode.
        activity.findViewById(R.id.share_app).performClick();
        storeProxy("P0003", "openid_proxy");
        activity.findViewById(R.id.share_app).performClick();

        SendMessageToWX.Req plain = (SendMessageToWX.Req) sent.get(0);
        assertEquals("https://app-share.example", ((WXWebpageObject) plain.message.mediaObject).webpageUrl);
        assertEquals(activity.getString(R.string.app_share_content), plain.message.description);
        assertEquals(1, plain.scene);
        SendMessageToWX.Req withCode = (SendMessageToWX.Req) sent.get(1);
        assertEquals("https://app-share.example?shareCode=P0003", ((WXWebpageObject) withCode.message.mediaObject).webpageUrl);
    }

    @Test
    public void payoutAccountIsBoundAndStored() {
        signIn(3, "openid_proxy", false);
        BindAliPayInfoActivity activity = Robolectric.buildActivity(BindAliPayInfoActivity.class).setup().get();
        // Submitting with both fields empty only toasts and leaves the screen open.
        activity.findViewById(R.id.bind_submit).performClick();
        assertEquals("请填写支付宝账号和姓名~", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.alipay_account)).setText("a@b.c");
        ((EditText) activity.findViewById(R.id.alipay_name)).setText("小刚");
        activity.findViewById(R.id.bind_submit).performClick();
        await(activity::isFinishing);
        // After binding, the stored proxy must carry the code the server keeps for this proxy.
        assertEquals("P0003", JsonUtils.fromJson(RpApplication.getPreferences()
                .getString(AppKeys.proxyInfoKey(), ""), HongbaoProxyInfoDTO.class).proxyCode);
    }

    @Test
    public void rewardsOfTheStoredProxyAreListedAndSummed() {
        storeProxy("P0004", "openid_proxy2");
        // A screen left before the server answers (it waits for this lock) is not touched by the answers.
        synchronized (AppServer.class) {
            // AppServer.handle routes every request inside a lock on AppServer.class, so this
            // screen is created and destroyed before any of its requests is answered.
            Robolectric.buildActivity(MyProxyRewardActivity.class).setup().pause().stop().destroy();
        }
        MyProxyRewardActivity exact = Robolectric.buildActivity(MyProxyRewardActivity.class).setup().get();
        // The unfinished sum and the finished total in the tab title come from separate answers,
        // so the wait covers both.
        await(() -> exact.unFinishedReward != null && text(exact, R.id.fragment_one).contains("("));
        assertEquals("已结算奖励(0.7)元", text(exact, R.id.fragment_one));
        assertEquals("0.29", exact.unFinishedReward);

        storeProxy("P0003", "openid_proxy");
        MyProxyRewardActivity activity = Robolectric.buildActivity(MyProxyRewardActivity.class).setup().get();
        await(() -> activity.unFinishedReward != null && text(activity, R.id.fragment_one).contains("("));
        assertEquals("已结算奖励(3.45)元", text(activity, R.id.fragment_one));
        assertEquals("0.75", activity.unFinishedReward);
        for (int i = 0; i < 2; i++) {
            ListView list = activity.mFragmentList.get(i).requireView().findViewById(R.id.my_proxy_list);
            assertEquals(2, list.getAdapter().getCount());
        }
        // The reward dialog shows the service contact from the VIP config, so the config must be
        // loaded before the click.
        await(() -> VIPConfigCenter.getInstance().getConfig() != null);
        activity.findViewById(R.id.get_reward_btn).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content))
                .getText().toString().contains("local_service"));
    }

    @Test
    public void noStoredProxyAsksNothing() {
        MyProxyRewardActivity activity = Robolectric.buildActivity(MyProxyRewardActivity.class).setup().get();
        await(() -> VIPConfigCenter.getInstance().getConfig() != null);
        // With no stored proxy the tab title has no sum, the list gets no adapter, and the reward
        // button reports nothing to withdraw.
        assertEquals("已结算奖励", text(activity, R.id.fragment_one));
        ListView list = activity.mFragmentList.get(0).requireView().findViewById(R.id.my_proxy_list);
        assertNull(list.getAdapter());
        activity.findViewById(R.id.get_reward_btn).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content))
                .getText().toString().startsWith("当前没有待提现金额"));
    }
}
