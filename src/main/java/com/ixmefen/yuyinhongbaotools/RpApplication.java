/*
 * Sets itself into a static field on creation, then sets up the analytics and ad SDKs and starts
 * three asynchronous config requests. Each successful answer is written to the private
 * preferences. getContext and getPreferences read that static field, so they must not run before
 * onCreate has assigned it. Until the requests answer, readers see what a previous run stored, or
 * nothing.
 */
package com.ixmefen.yuyinhongbaotools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixmefen.yuyinhongbaotools.ad.TTAdManagerHolder;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.VIPConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.user.UserModule;
import com.umeng.commonsdk.UMConfigure;

import center.HongBaoConfigCenter;
import center.VIPConfigCenter;
import constant.AppKeys;
import util.JsonUtils;

public class RpApplication extends Application {
    private static final String TAG = "RpApplication";
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static RpApplication instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static SharedPreferences getPreferences() {
        // The one preferences file that the config listeners below and StoredJson read and write.
        return instance.getSharedPreferences("yuyinhongbaotools", MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so the static accessors already work for the SDK setup
        // and the config listeners that follow.
        instance = this;
        UMConfigure.init(this, UMENG_APP_KEY, "default", UMConfigure.DEVICE_TYPE_PHONE, null);
        TTAdManagerHolder.init(this);
        loadConfigs();
    }

    private void loadConfigs() {
        UserModule.getInstance().getVIPConfig(new ConfigListener<VIPConfigDTO>() {
            @Override
            public void onOKResponse(VIPConfigDTO response) {
                VIPConfigCenter.getInstance().setConfig(response);
            }
        });
        UserModule.getInstance().getHongBaoConfig(new ConfigListener<HongbaoConfigDTO>() {
            @Override
            public void onOKResponse(HongbaoConfigDTO response) {
                HongBaoConfigCenter.getInstance().setConfig(response);
            }
        });
        UserModule.getInstance().getProxyFeeConfig(new ConfigListener<ProxyConfigDTO>() {
            @Override
            public void onOKResponse(ProxyConfigDTO response) {
                // Unlike the other two configs, this one has no config center; its JSON is written
                // straight under its key.
                getPreferences().edit().putString(AppKeys.proxyConfigKey(), JsonUtils.toJson(response)).apply();
            }
        });
    }

    /** A config's answer; a failure leaves what the screens read as it was. */
    private abstract static class ConfigListener<T> extends PKBaseCallBackListener<T> {
        /**
         * Logs under the application's tag, so each anonymous listener above only implements
         * onOKResponse.
         */
        @Override
        public void onServerErrorResponse(ErrorCode errorCode) {
            Log.e(TAG, errorCode.getMessage());
        }
    }
}
