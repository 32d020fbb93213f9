/*
 * Screen with one action button that asks the update service for update details, plus a back
 * button and, for non-VIP users, a banner ad. Tapping the action button calls
 * getWeworkDingtalkUpdateInfoDetail. That method requests update info, and a non-null response is
 * handed to UpdateManager through BackgroundExecutor. The banner created in onCreate is held in
 * mHongBaoBannerADView and destroyed in onDestroy.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.ad.HongBaoBannerADView;
import com.ixmefen.yuyinhongbaotools.ad.TTAdManagerHolder;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ZSBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.dto.UpdateDTO;
import com.ixmefen.yuyinhongbaotools.api.update.UpdateModule;

import center.VipManager;
import executor.BackgroundExecutor;

import app.update.UpdateManager;

import util.ScreenUtils;

import ui.WindowInsetsHelper;
import ui.StatusBarUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WeWorkDIngTalkActivity extends AppCompatActivity {

    /**
     * Stays null for VIP users because onCreate creates it only when isVip is false.
     */
    @Nullable
    public HongBaoBannerADView mHongBaoBannerADView;

    @NotNull
    public final String TAG = WeWorkDIngTalkActivity.class.getSimpleName();

    @Nullable
    public final HongBaoBannerADView getMHongBaoBannerADView() {
        return this.mHongBaoBannerADView;
    }

    public final void setMHongBaoBannerADView(@Nullable HongBaoBannerADView mHongBaoBannerADView) {
        this.mHongBaoBannerADView = mHongBaoBannerADView;
    }

    @NotNull
    public final String getTAG() {
        return this.TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wework_dingtalk);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        WindowInsetsHelper.applyWindowInsets(this);
        ((Button) findViewById(R.id.dingding_qiwei_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeWorkDIngTalkActivity.this.getWeworkDingtalkUpdateInfoDetail();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeWorkDIngTalkActivity.this.finish();
            }
        });
        if (!VipManager.getInstance().isVip()) {
            TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
            FrameLayout container = (FrameLayout) findViewById(R.id.express_container);
            this.mHongBaoBannerADView = new HongBaoBannerADView(this, adNative, container);
            if (this.mHongBaoBannerADView != null) {
                // Height keeps a 600:260 ratio to screen width; a 1080-pixel width gives
                // 1080*260/600 = 468.
                this.mHongBaoBannerADView.load("952209192",
                        ScreenUtils.getScreenWidth(),
                        (ScreenUtils.getScreenWidth() * 260) / 600);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped for VIP users, whose banner field was never assigned.
        if (null != this.mHongBaoBannerADView) {
            this.mHongBaoBannerADView.destroy();
        }
    }

    /**
     * Each tap sends a new request, and nothing prevents overlapping requests from repeated taps.
     */
    private final void getWeworkDingtalkUpdateInfoDetail() {
        ZSBaseCallBackListener<UpdateDTO> callBackListener = new ZSBaseCallBackListener<UpdateDTO>() {
            @Override
            public void onOKResponse(@Nullable final UpdateDTO response) {
                // A null response is ignored silently. A non-null one is passed to
                // UpdateManager.checkUpdate from a task run by BackgroundExecutor, not inside the
                // callback itself.
                if (response != null) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            UpdateManager.getInstance().checkUpdate(WeWorkDIngTalkActivity.this, response);
                        }
                    });
                }
            }

            @Override
            public void onServerErrorResponse(@Nullable ErrorCode errorCode) {
                // Errors are only logged under this class's tag, with no message to the user, and
                // a null error code is dropped.
                if (errorCode != null) {
                    Log.e(WeWorkDIngTalkActivity.this.getTAG(), errorCode.getMessage());
                }
            }
        };
        UpdateModule.getInstance().getUpdateInfo(6L, 1000000L, 0L, callBackListener);
    }
}
