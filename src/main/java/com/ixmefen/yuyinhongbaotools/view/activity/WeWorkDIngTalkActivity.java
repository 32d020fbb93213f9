package com.ixmefen.yuyinhongbaotools.view.activity;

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

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(mv = {1, 1, 13}, bv = {1, 0, 3}, k = 1, d1 = {"\0,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\r\u001a\u00020\u000eH\u0002J\u0012\u0010\u000f\u001a\u00020\u000e2\b\u0010\u0010\u001a\u0004\u0018\u00010\u0011H\u0014J\b\u0010\u0012\u001a\u00020\u000eH\u0014R\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u001c\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\t\u0010\n\"\u0004\b\u000b\u0010\f\u00a8\u0006\u0013"}, d2 = {"Lcom/ixmefen/yuyinhongbaotools/view/activity/WeWorkDIngTalkActivity;", "Landroidx/appcompat/app/AppCompatActivity;", "()V", "TAG", "", "getTAG", "()Ljava/lang/String;", "mHongBaoBannerADView", "Lcom/ixmefen/yuyinhongbaotools/ad/HongBaoBannerADView;", "getMHongBaoBannerADView", "()Lcom/ixmefen/yuyinhongbaotools/ad/HongBaoBannerADView;", "setMHongBaoBannerADView", "(Lcom/ixmefen/yuyinhongbaotools/ad/HongBaoBannerADView;)V", "getWeworkDingtalkUpdateInfoDetail", "", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onDestroy", "app_release"})
public final class WeWorkDIngTalkActivity extends AppCompatActivity {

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
        StatusBarUtils.setStatusBarColor(this, 0);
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
                this.mHongBaoBannerADView.load("952209192",
                        ScreenUtils.getScreenWidth(),
                        (ScreenUtils.getScreenWidth() * 260) / 600);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.mHongBaoBannerADView) {
            this.mHongBaoBannerADView.destroy();
        }
    }

    private final void getWeworkDingtalkUpdateInfoDetail() {
        ZSBaseCallBackListener callBackListener = new ZSBaseCallBackListener<UpdateDTO>() {
            @Override
            public void onOKResponse(@Nullable final UpdateDTO response) {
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
                if (errorCode != null) {
                    Log.e(WeWorkDIngTalkActivity.this.getTAG(), errorCode.getMessage());
                }
            }
        };
        UpdateModule.getInstance().getUpdateInfo(6L, 1000000L, 0L, callBackListener);
    }
}
