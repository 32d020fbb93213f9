/*
 * Retrofit interface that maps each backend endpoint to a typed call; UserModule wraps most of
 * them and uses the WeChat token method with a different base URL. Paths that start with a slash
 * resolve from the host root of whichever Retrofit creates the proxy, while the one without a
 * slash resolves under that base URL's path.
 */
package com.ixmefen.yuyinhongbaotools.api.user;

import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoNotice;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyInfoDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyRecordDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.OrderBackDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyInfoDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.VIPConfigDTO;
import com.ixmefen.yuyinhongbaotools.api.proto.Result;

import java.util.List;

import payment.WxPayInfo;

import okhttp3.RequestBody;
import http.WeChatTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserModuleApi {

    /**
     * A Content-Type declared in Headers replaces the media type carried by the RequestBody, so
     * these calls send application/json without the charset that UserModule sets.
     */
    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/ali_pay_proxy")
    Call<Result<String>> aliPayProxy(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/bindMobile")
    Call<Result<HongbaoUserDTO>> bindMobile(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/bind_proxy_account")
    Call<Result<HongbaoProxyInfoDTO>> bindProxyAccountInfo(@Body RequestBody param);

    /**
     * Query values go out under exactly the key names written here, which must match what the
     * server reads, and a null argument drops its parameter.
     */
    @GET("/app/tiantian/bind_wx_info")
    Call<Result<HongbaoUserDTO>> bindWxInfo(@Query("accessToken") String accessToken, @Query("openId") String openId, @Query("unionId") String unionId, @Query("platform") int platform);

    @GET("/app/tiantian/bind_wx_info_nick")
    Call<Result<HongbaoUserDTO>> bindWxInfoByNick(@Query("userNick") String nick);

    @GET("/app/tiantian/bind_wx_info_with_umtocken")
    Call<Result<HongbaoUserDTO>> bindWxInfoWithUMTocken(@Query("accessToken") String accessToken, @Query("openId") String openId, @Query("unionId") String unionId, @Query("platform") int platform, @Query("uMTocken") String umToken);

    /**
     * With no Headers annotation, this call keeps the body's own media type, charset included.
     */
    @POST("/app/tiantian/do_reward")
    Call<Result<HongbaoProxyInfoDTO>> doReward(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/feed_back")
    Call<Result<Boolean>> feedBack(@Body RequestBody param);

    @GET("/app/hongbao/config")
    Call<Result<HongbaoConfigDTO>> getHongBaoConfig();

    @GET("/app/tiantian/proxy_fee_config")
    Call<Result<ProxyConfigDTO>> getProxyFeeConfig();

    @GET("/app/tiantian/server_notice")
    Call<Result<HongbaoNotice>> getSetverNotice();

    @GET("/app/tiantian/user_info")
    Call<Result<HongbaoUserDTO>> getUserInfo(@Query("openId") String openId);

    @GET("/app/tiantian/vip_config")
    Call<Result<VIPConfigDTO>> getVIPConfig();

    /**
     * Only this endpoint returns a bare response type, because it is served by WeChat's OAuth
     * token service and not by the backend that replies with Result.
     */
    @GET("sns/oauth2/access_token")
    Call<WeChatTokenResponse> getWeiChatInfo(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grantType);

    @GET("/app/tiantian/your_proxy_finished_reward_list")
    Call<Result<List<HongbaoProxyRecordDTO>>> getYourProxyFinishedRewardList(@Query("openId") String openId);

    @GET("/app/tiantian/your_proxy_info")
    Call<Result<ProxyInfoDTO>> getYourProxyInfo(@Query("openId") String openId);

    @GET("/app/tiantian/your_proxy_reward_list")
    Call<Result<List<HongbaoProxyRecordDTO>>> getYourProxyRewardList(@Query("openId") String openId);

    @GET("/app/tiantian/your_proxy_unfinished_reward_list")
    Call<Result<List<HongbaoProxyRecordDTO>>> getYourProxyUnFinishedRewardList(@Query("openId") String openId);

    /**
     * makeOrder and payByWx both take the order JSON, but the first replies with a plain string
     * and the second with WxPayInfo.
     */
    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/make_order")
    Call<Result<String>> makeOrder(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/wx_pay")
    Call<Result<WxPayInfo>> payByWx(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/submit")
    Call<Result<OrderBackDTO>> payForVIP(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/use_free_time")
    Call<Result<Boolean>> reportFreeTimes(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/pay_proxy_only_money")
    Call<Result<HongbaoProxyInfoDTO>> reportPayProxyOnlyMoney(@Body RequestBody param);

    /**
     * These report endpoints expect the JSON built by the caller, and the client adds nothing to
     * the body.
     */
    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/pay_proxy_report")
    Call<Result<HongbaoProxyInfoDTO>> reportPayProxySuccess(@Body RequestBody param);

    @Headers("Content-Type: application/json")
    @POST("/app/tiantian/pay_report")
    Call<Result<HongbaoUserDTO>> reportPaySuccess(@Body RequestBody param);
}
