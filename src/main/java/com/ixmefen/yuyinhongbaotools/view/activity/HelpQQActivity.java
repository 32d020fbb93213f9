/*
 * Builds a help screen with a back view that closes it, three text entries that each start a
 * settings-guide activity, and a description showing a customer-service contact read from
 * VIPConfigCenter. onCreate always creates a HongBaoBannerADView over the express_container frame.
 * onResume loads it only when VipManager does not report a VIP user, so a non-VIP user triggers a
 * new load call every time the screen returns to the foreground. onDestroy hands the banner its
 * destroy call.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.ixmefen.yuyinhongbaotools.R;

import com.ixmefen.yuyinhongbaotools.ad.HongBaoBannerADView;
import com.ixmefen.yuyinhongbaotools.ad.TTAdManagerHolder;

import center.VIPConfigCenter;
import center.VipManager;

import util.ScreenUtils;

import ui.WindowInsetsHelper;

public final class HelpQQActivity extends AppCompatActivity {
    /**
     * Assigned in every onCreate and then used by onResume and onDestroy; the setter can replace
     * or clear it, which is why both lifecycle methods check for null first.
     */
    public HongBaoBannerADView mHongBaoBannerADView;
    /**
     * Holds the same value as the tag in HelpWeiChatActivity, so log lines from the two screens
     * cannot be told apart by tag.
     */
    public final String TAG = "HelpActivity";

    public final HongBaoBannerADView getMHongBaoBannerADView() {
        return this.mHongBaoBannerADView;
    }

    public final void setMHongBaoBannerADView(HongBaoBannerADView bannerView) {
        this.mHongBaoBannerADView = bannerView;
    }

    public final String getTAG() {
        return this.TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_help);
        ui.StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        WindowInsetsHelper.applyWindowInsets(this);
        final View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                HelpQQActivity.this.finish();
            }
        });
        final TextView qqNewNotifySetting = (TextView) findViewById(R.id.qq_new_notify_setting);
        qqNewNotifySetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HelpQQActivity.this, QQNotifySettingActivity.class);
                HelpQQActivity.this.startActivity(intent);
            }
        });
        final TextView qqNewMsgSetting = (TextView) findViewById(R.id.qq_new_msg_setting);
        qqNewMsgSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HelpQQActivity.this, QQNewMsgSettingActivity.class);
                HelpQQActivity.this.startActivity(intent);
            }
        });
        final TextView qqGroupSetting = (TextView) findViewById(R.id.qq_group_setting);
        qqGroupSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(HelpQQActivity.this, QQGroupSettingActivity.class);
                HelpQQActivity.this.startActivity(intent);
            }
        });
        final TextView userGuideDescTv = (TextView) findViewById(R.id.user_guide_desc);
        // The %s receives the customer-service contact from the VIP configuration, and the service
        // hours follow on a second line after the embedded newline.
        String format = String.format("所有使用问题，请联系客服微信：%s\n 服务时间工作日周一到周五9:30~21:30",
                VIPConfigCenter.getInstance().getVipConfigInfo().getCustomerService());
        userGuideDescTv.setText(format);
        // The banner view is built for VIP and non-VIP users alike; only the load call in onResume
        // depends on VIP status, so a VIP user gets the view but it is never asked to load.
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.express_container);
        this.mHongBaoBannerADView = new HongBaoBannerADView(this, ttAdNative, frameLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copying the field into a local keeps the null check and the destroy call on the same
        // reference.
        HongBaoBannerADView bannerAdView = this.mHongBaoBannerADView;
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner is only loaded for non-VIP users
        if (!VipManager.getInstance().isVip()) {
            HongBaoBannerADView bannerAdView = this.mHongBaoBannerADView;
            if (bannerAdView != null) {
                // Height follows a 600:260 width-to-height ratio of the screen width, multiplied
                // before dividing so integer math keeps precision: a width of 1080 gives
                // 1080*260/600 = 468.
                bannerAdView.load("", ScreenUtils.getScreenWidth(), (ScreenUtils.getScreenWidth() * 260) / 600);
            }
        }
    }
}
