/*
 * Robolectric tests of the VIP purchase flow: which plans show and at what price, Alipay ending in
 * a failure toast, the WeChat Pay request the app hands to WeChat, the sign-in detour when nobody
 * is signed in, and the pay-result screen that opens the success page. Requests meant for WeChat
 * are read back from the list fakeWeChat returns, in the order they were sent. Most tests build
 * the screen through openWithConfigs, so prices and offer texts come from loaded configs rather
 * than layout defaults.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmefen.yuyinhongbaotools.AppTestBase;
import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.api.dto.VIPConfigDTO;
import com.ixmefen.yuyinhongbaotools.wxapi.WXEntryActivity;
import com.ixmefen.yuyinhongbaotools.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import center.HongBaoConfigCenter;
import center.VIPConfigCenter;
import center.VipManager;
import constant.AppKeys;

public class PayActivityTest extends AppTestBase {

    private static PayActivity openWithConfigs() {
        // Besides the VIP config, this waits until the red-packet config reports an active offer,
        // which the new-user texts in the first test rely on.
        await(() -> VIPConfigCenter.getInstance().getConfig() != null
                && HongBaoConfigCenter.getInstance().getHongbaoConfigDTO().isNowActivity());
        return Robolectric.buildActivity(PayActivity.class).setup().get();
    }

    private static String text(PayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void plansFollowTheVipConfigAndTheNewUserActivity() {
        PayActivity activity = openWithConfigs();
        // With the first plan checked by default, the price line shows the first-month offer and
        // the offer description stays visible.
        assertEquals("新人首月只需 6.6 元", text(activity, R.id.money_pay));
        assertTrue(text(activity, R.id.new_user_activites_desc).contains("恢复原价12.8元"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_user_activites).getVisibility());

        ((RadioGroup) activity.findViewById(R.id.vip_groups)).check(R.id.vip_2);
        // Checking the second plan switches the price line to that plan's plain price and hides
        // the offer description.
        assertEquals("您只需要支 58 元", text(activity, R.id.money_pay));
        assertEquals(View.GONE, activity.findViewById(R.id.new_user_activites_desc).getVisibility());
    }

    @Test
    public void planWithoutPriceIsHidden() {
        // A config with only sixMonth set leaves the first plan without a price, so its button is
        // hidden and the second plan ends up preselected.
        VIPConfigDTO config = new VIPConfigDTO();
        config.sixMonth = "58";
        VIPConfigCenter.getInstance().setConfig(config);
        signIn(1, "openid_user", false);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.vip_1).getVisibility());
        assertEquals(R.id.vip_2, ((RadioGroup) activity.findViewById(R.id.vip_groups)).getCheckedRadioButtonId());
    }

    @Test
    public void alipayOrderStaysUnpaid() {
        signIn(1, "openid_user", false);
        PayActivity activity = openWithConfigs();
        // Nothing marks this order paid, so the flow must end in the failure toast and start no
        // follow-up screen.
        activity.findViewById(R.id.pay_type_ali).performClick();
        await(() -> "支付失败，请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatPayRequestIsFilledFromTheServer() throws Exception {
        List<Object> sent = fakeWeChat();
        signIn(1, "openid_user", false);
        PayActivity activity = openWithConfigs();
        activity.findViewById(R.id.pay_type_weichat).performClick();
        await(() -> !sent.isEmpty());
        PayReq req = (PayReq) sent.get(0);
        assertEquals("wx_local_app_id", req.appId);
        // The prepay id is an order id the server generates per call, so only its presence is
        // checked.
        assertTrue(req.prepayId.length() > 0);
        assertEquals("Sign=WXPay", req.packageValue);
        // extData carries the price string that WXPayEntryActivity later forwards to the success
        // screen, as the last test shows with 58.
        assertEquals("12.8", req.extData);
    }

    @Test
    public void signedOutWechatPayAsksForSignIn() throws Exception {
        List<Object> sent = fakeWeChat();
        PayActivity activity = openWithConfigs();
        // With nobody signed in, the pay click opens a confirm dialog, and confirming sends a
        // WeChat auth request instead of a pay request.
        activity.findViewById(R.id.pay_type_weichat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(sent.get(0) instanceof SendAuth.Req);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-2";
        // The auth answer is handed to the entry activity directly, as WeChat would deliver it;
        // the server accepts any non-empty code, and sign-in completes later, hence the wait.
        entry.onResp(resp);
        await(() -> VipManager.getInstance().isLogin());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatPayResultOpensTheSuccessScreen() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp failed = new PayResp();
        failed.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled payment only toasts the failure and starts nothing.
        entry.onResp(failed);
        assertEquals("支付失败，请稍后再试~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // paid keeps the default errCode 0, WeChat's success code, so only its extData is set.
        PayResp paid = new PayResp();
        paid.extData = "58";
        entry.onResp(paid);
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals("58", intent.getStringExtra(AppKeys.moneyKey()));
        // The success screen is built from that very intent, so the amount it shows arrives
        // through the money extra.
        ReserveSuccessActivity success = Robolectric.buildActivity(ReserveSuccessActivity.class, intent).setup().get();
        assertTrue(((TextView) success.findViewById(R.id.pay_money)).getText().toString().contains("58"));
    }
}
