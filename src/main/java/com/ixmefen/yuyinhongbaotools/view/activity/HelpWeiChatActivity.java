/*
 * Builds a help screen with a back view that finishes it, three entries that each start a
 * settings-guide activity, and a description holding a customer-service contact from
 * VIPConfigCenter. Its HongBaoMediationBannerADView is created and loaded once, in onCreate, and
 * only when VipManager does not report a VIP user. There is no onResume override, so returning to
 * this screen does not reload the banner. onDestroy destroys the banner only when one was created.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmefen.yuyinhongbaotools.R;

import ad.HongBaoMediationBannerADView;

import center.VIPConfigCenter;
import center.VipManager;

import util.ScreenUtils;

public final class HelpWeiChatActivity extends AppCompatActivity {
    /**
     * Stays null for VIP users because onCreate assigns it only inside the non-VIP branch; the
     * setter can also replace or clear it.
     */
    public HongBaoMediationBannerADView mHongBaoBannerADView;
    public final String TAG = "HelpActivity";

    public final HongBaoMediationBannerADView getMHongBaoBannerADView() {
        return this.mHongBaoBannerADView;
    }

    public final void setMHongBaoBannerADView(HongBaoMediationBannerADView hongBaoMediationBannerADView) {
        this.mHongBaoBannerADView = hongBaoMediationBannerADView;
    }

    public final String getTAG() {
        return this.TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weichat_help);
        ui.StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        ui.WindowInsetsHelper.applyWindowInsets(this);
        // Banner is only shown to non-VIP users
        if (!VipManager.getInstance().isVip()) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.express_container);
            this.mHongBaoBannerADView = new HongBaoMediationBannerADView(this, frameLayout);
            HongBaoMediationBannerADView hongBaoMediationBannerADView = this.mHongBaoBannerADView;
            if (hongBaoMediationBannerADView != null) {
                // Height keeps a 640:100 width-to-height strip, and integer division truncates: a
                // width of 1080 gives 108000/640 = 168.75, stored as 168.
                hongBaoMediationBannerADView.load("", ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenWidth() * 100) / 640);
            }
        }
        final View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                HelpWeiChatActivity.this.finish();
            }
        });
        final TextView weichatNewNotifySetting = (TextView) findViewById(R.id.weichat_new_notify_setting);
        weichatNewNotifySetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HelpWeiChatActivity.this, WeChatNotifySettingActivity.class);
                HelpWeiChatActivity.this.startActivity(intent);
            }
        });
        final TextView weichatNewMsgSetting = (TextView) findViewById(R.id.weichat_new_msg_setting);
        weichatNewMsgSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HelpWeiChatActivity.this, WeChatNewMsgSettingActivity.class);
                HelpWeiChatActivity.this.startActivity(intent);
            }
        });
        final TextView weichatGroupSetting = (TextView) findViewById(R.id.weichat_group_setting);
        weichatGroupSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HelpWeiChatActivity.this, WeChatGroupSettingActivity.class);
                HelpWeiChatActivity.this.startActivity(intent);
            }
        });
        final TextView userGuideDescTv = (TextView) findViewById(R.id.user_guide_desc);
        // The %s receives the customer-service contact from the VIP configuration; the service
        // hours follow after the newline.
        String format = String.format("所有使用问题，请联系客服微信：%s\n 服务时间工作日周一到周五9:30~21:30",
                VIPConfigCenter.getInstance().getVipConfigInfo().getCustomerService());
        userGuideDescTv.setText(format);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null whenever the user was a VIP at creation, so the check is needed before destroy.
        HongBaoMediationBannerADView hongBaoMediationBannerADView = this.mHongBaoBannerADView;
        if (hongBaoMediationBannerADView != null) {
            hongBaoMediationBannerADView.destroy();
        }
    }
}
