/*
 * Client facade for the user, proxy, payment and WeChat endpoints. Each method turns its arguments
 * into a UserModuleApi call and enqueues it, so results arrive later on the callback, and nothing
 * is returned or checked here. JSON string arguments are wrapped unchanged in a UTF-8 JSON request
 * body. Replies reach the callback as a Result, except the WeChat token exchange, which uses its
 * own Retrofit and returns the raw token response.
 */
package com.ixmefen.yuyinhongbaotools.api.user;

import com.ixmefen.yuyinhongbaotools.api.NetworkManager;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoNotice;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyInfoDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyRecordDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyInfoDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.VIPConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.proto.Result;

import java.util.List;

import payment.WxPayInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import http.WeChatTokenResponse;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserModule {

    /**
     * Built eagerly at class load, and the constructor needs NetworkManager's shared Retrofit to
     * exist by then.
     */
    public static UserModule instance = new UserModule();
    public final String TAG = UserModule.class.getSimpleName();
    public final UserModuleApi userModuleApi;

    public UserModule() {
        userModuleApi = NetworkManager.getInstance().getRetrofit().create(UserModuleApi.class);
    }

    public static UserModule getInstance() {
        return instance;
    }

    /**
     * The body string is not parsed or validated here. Invalid JSON is sent as is, and any error
     * comes back from the server through the callback.
     */
    public void aliPayProxy(Callback<Result<String>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.aliPayProxy(requestBody).enqueue(cb);
    }

    public void bindMobile(Callback<Result<HongbaoUserDTO>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.bindMobile(requestBody).enqueue(cb);
    }

    public void bindProxyAccountInfo(Callback<Result<HongbaoProxyInfoDTO>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.bindProxyAccountInfo(requestBody).enqueue(cb);
    }

    public void bindWxInfo(Callback<Result<HongbaoUserDTO>> cb, String accessToken, String openId, String unionId) {
        // The platform query value is fixed at 1 for this call, and only the three WeChat
        // identifiers come from the caller.
        this.userModuleApi.bindWxInfo(accessToken, openId, unionId, 1).enqueue(cb);
    }

    public void bindWxInfoByNick(Callback<Result<HongbaoUserDTO>> cb, String nick) {
        this.userModuleApi.bindWxInfoByNick(nick).enqueue(cb);
    }

    /**
     * Sends the same request as bindWxInfo with platform fixed at 1, and adds umToken under the
     * uMTocken query key.
     */
    public void bindWxInfoWithUMTocken(Callback<Result<HongbaoUserDTO>> cb, String accessToken, String openId, String unionId, String umToken) {
        this.userModuleApi.bindWxInfoWithUMTocken(accessToken, openId, unionId, 1, umToken).enqueue(cb);
    }

    public void doReward(Callback<Result<HongbaoProxyInfoDTO>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.doReward(requestBody).enqueue(cb);
    }

    public void feedBack(Callback<Result<Boolean>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.feedBack(requestBody).enqueue(cb);
    }

    public void getHongBaoConfig(Callback<Result<HongbaoConfigDTO>> cb) {
        this.userModuleApi.getHongBaoConfig().enqueue(cb);
    }

    public void getProxyFeeConfig(Callback<Result<ProxyConfigDTO>> cb) {
        this.userModuleApi.getProxyFeeConfig().enqueue(cb);
    }

    public void getSetverNotice(Callback<Result<HongbaoNotice>> cb) {
        this.userModuleApi.getSetverNotice().enqueue(cb);
    }

    public void getUserInfo(Callback<Result<HongbaoUserDTO>> cb, String openId) {
        // Retrofit leaves a null openId out of the query string, so the request goes out without
        // that parameter instead of failing.
        this.userModuleApi.getUserInfo(openId).enqueue(cb);
    }

    public void getVIPConfig(Callback<Result<VIPConfigDTO>> cb) {
        this.userModuleApi.getVIPConfig().enqueue(cb);
    }

    public void getWeiChatInfo(Callback<WeChatTokenResponse> cb, String appid, String secret, String code, String grantType) {
        // A separate Retrofit is built on every call with the WeChat base URL and no custom
        // client. This request therefore does not use the shared OkHttpClient or its settings.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkManager.serverUrl("https://api.weixin.qq.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The secret and code travel as query parameters, and the reply is parsed straight into
        // WeChatTokenResponse, not into a Result wrapper.
        retrofit.create(UserModuleApi.class).getWeiChatInfo(appid, secret, code, grantType).enqueue(cb);
    }

    public void getYourProxyFinishedRewardList(Callback<Result<List<HongbaoProxyRecordDTO>>> cb, String openId) {
        this.userModuleApi.getYourProxyFinishedRewardList(openId).enqueue(cb);
    }

    public void getYourProxyInfo(Callback<Result<ProxyInfoDTO>> cb, String openId) {
        this.userModuleApi.getYourProxyInfo(openId).enqueue(cb);
    }

    public void getYourProxyUnFinishedRewardList(Callback<Result<List<HongbaoProxyRecordDTO>>> cb, String openId) {
        this.userModuleApi.getYourProxyUnFinishedRewardList(openId).enqueue(cb);
    }

    public void makeOrder(Callback<Result<String>> cb, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        this.userModuleApi.makeOrder(body).enqueue(cb);
    }

    /**
     * The WxPayInfo in the reply is only passed on to the callback, and nothing here starts a
     * payment.
     */
    public void payByWx(Callback<Result<WxPayInfo>> cb, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        this.userModuleApi.payByWx(body).enqueue(cb);
    }

    /**
     * Like the other report methods below, this posts the caller's JSON and leaves it to the
     * callback to interpret errno in the reply.
     */
    public void reportFreeTimes(Callback<Result<Boolean>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.reportFreeTimes(requestBody).enqueue(cb);
    }

    public void reportPayProxyOnlyMoney(Callback<Result<HongbaoProxyInfoDTO>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.reportPayProxyOnlyMoney(requestBody).enqueue(cb);
    }

    /**
     * reportPayProxySuccess and reportPayProxyOnlyMoney use the same JSON wrapping and reply type,
     * and differ only in the endpoint they post to.
     */
    public void reportPayProxySuccess(Callback<Result<HongbaoProxyInfoDTO>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.reportPayProxySuccess(requestBody).enqueue(cb);
    }

    public void reportPaySuccess(Callback<Result<HongbaoUserDTO>> cb, String body) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        this.userModuleApi.reportPaySuccess(requestBody).enqueue(cb);
    }
}
