/*
 * Fetches update information asynchronously through Retrofit. The proxy built in the constructor
 * from the shared Retrofit serves the channel update config. The version check builds a fresh
 * Retrofit on each call against a separate base URL, reusing the shared OkHttpClient, and both
 * hand their results to the caller's callback.
 */
package com.ixmefen.yuyinhongbaotools.api.update;

import android.util.Log;

import com.ixmefen.yuyinhongbaotools.api.NetworkManager;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUpdateConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.UpdateDTO;
import com.ixmefen.yuyinhongbaotools.api.proto.Result;
import com.ixmefen.yuyinhongbaotools.api.proto.ZSResult;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateModule {

    public static final String TAG = UpdateModule.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so NetworkManager's Retrofit must already be usable by
     * the time UpdateModule is first touched.
     */
    public static UpdateModule instance = new UpdateModule();
    public final UpgradeModuleAPI updateModuleAPI;

    public UpdateModule() {
        updateModuleAPI = NetworkManager.getInstance().getRetrofit().create(UpgradeModuleAPI.class);
    }

    public static UpdateModule getInstance() {
        return instance;
    }

    public void getHongbaoUpdateConfig(Callback<Result<HongbaoUpdateConfigDTO>> cb) {
        this.updateModuleAPI.getHongbaoUpdateConfig().enqueue(cb);
    }

    /**
     * The appId argument goes out as the fixId query parameter. If the proxy is missing, the
     * method only logs and returns, and the callback is never called.
     */
    public void getUpdateInfo(long platform, long version, long appId, Callback<ZSResult<UpdateDTO>> callback) {
        if (this.updateModuleAPI == null) {
            Log.e(TAG, "初始化 updateModuleAPI 失败");
            return;
        }
        // The update check goes to its own server through a separate Retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkManager.serverUrl("https://appserver.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(NetworkManager.getInstance().getmOkHttpClient())
                .build();
        retrofit.create(UpgradeModuleAPI.class).update(platform, version, appId).enqueue(callback);
    }
}
