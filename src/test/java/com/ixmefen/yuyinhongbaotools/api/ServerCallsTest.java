/*
 * Calls the app's server modules directly against the local AppServer and checks the parsed
 * answers. Most calls go through call, which hands a fresh Answer listener to the request and
 * polls the main looper until either callback has fired. ok then insists there was no error, and
 * error insists on a non-zero code. Update info uses its own ZSBaseCallBackListener in update, and
 * the WeChat token call uses a plain Retrofit Callback.
 */
package com.ixmefen.yuyinhongbaotools.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixmefen.yuyinhongbaotools.AppTestBase;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ZSBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyInfoDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyRecordDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyInfoDTO;
import com.ixmefen.yuyinhongbaotools.api.dto.UpdateDTO;
import com.ixmefen.yuyinhongbaotools.api.update.UpdateModule;
import com.ixmefen.yuyinhongbaotools.api.user.UserModule;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

import appserver.AppServer;
import http.WeChatTokenResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerCallsTest extends AppTestBase {
    private final UserModule user = UserModule.getInstance();

    /** The answer of one call made through a PKBaseCallBackListener. */
    static class Answer<T> extends PKBaseCallBackListener<T> {
        /**
         * value and error are filled by whichever callback runs; done tells call to stop waiting.
         */
        T value;
        ErrorCode error;
        boolean done;

        @Override
        public void onOKResponse(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onServerErrorResponse(ErrorCode errorCode) {
            error = errorCode;
            done = true;
        }
    }

    /**
     * Blocks through await, so the callbacks must arrive on the main looper that await idles.
     */
    static <T> Answer<T> call(Consumer<Answer<T>> request) {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        await(() -> answer.done);
        return answer;
    }

    static <T> T ok(Consumer<Answer<T>> request) {
        Answer<T> answer = call(request);
        // The error's message becomes the assertion text, so a failing call reports what the
        // server said.
        assertNull(answer.error == null ? null : answer.error.message, answer.error);
        return answer.value;
    }

    static ErrorCode error(Consumer<Answer<Object>> request) {
        Answer<Object> answer = call(request);
        // A failed call must carry a non-zero code; a network failure reports -1, as
        // networkFailureReachesTheListener checks.
        assertNotEquals(0, answer.error.code);
        return answer.error;
    }

    /**
     * One-element arrays let the anonymous listener store results that the awaited lambda and the
     * method then read.
     */
    static UpdateDTO update(long platform) {
        UpdateDTO[] value = new UpdateDTO[1];
        ErrorCode[] error = new ErrorCode[1];
        boolean[] done = new boolean[1];
        UpdateModule.getInstance().getUpdateInfo(platform, 1000000, 0, new ZSBaseCallBackListener<UpdateDTO>() {
            @Override
            public void onOKResponse(UpdateDTO response) {
                value[0] = response;
                done[0] = true;
            }

            @Override
            public void onServerErrorResponse(ErrorCode errorCode) {
                error[0] = errorCode;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // A server error becomes an AssertionError with code and message, which
        // serverErrorsReachTheListener expects for an unknown platform.
        if (error[0] != null) {
            throw new AssertionError(error[0].code + " " + error[0].getMessage());
        }
        return value[0];
    }

    @Test
    public void signInBindsTheWeChatUser() {
        WeChatTokenResponse[] token = new WeChatTokenResponse[1];
        // The token comes from the WeChat token call as the local server answers it; its
        // access_token, openid and unionid feed every bind call below.
        user.getWeiChatInfo(new Callback<WeChatTokenResponse>() {
            @Override
            public void onResponse(Call<WeChatTokenResponse> call, Response<WeChatTokenResponse> response) {
                token[0] = response.body();
            }

            @Override
            public void onFailure(Call<WeChatTokenResponse> call, Throwable t) {
                throw new AssertionError(t);
            }
        }, "appid", "secret", "code-1", "authorization_code");
        await(() -> token[0] != null);

        HongbaoUserDTO bound = ok(cb -> user.bindWxInfo(cb, token[0].access_token, token[0].openid, token[0].unionid));
        assertEquals(token[0].openid, bound.openId);
        // Looking the user up by openid and binding again with a UM token both return the id of
        // the user just bound.
        assertEquals(bound.id, ok((Answer<HongbaoUserDTO> cb) -> user.getUserInfo(cb, token[0].openid)).id);
        assertEquals(bound.id, ok((Answer<HongbaoUserDTO> cb) -> user.bindWxInfoWithUMTocken(cb,
                token[0].access_token, token[0].openid, token[0].unionid, "um")).id);
        // Binding by nickname answers with user 1.
        assertEquals(1, ok((Answer<HongbaoUserDTO> cb) -> user.bindWxInfoByNick(cb, "小明")).id);
        // A made-up access token must be refused; the raw Answer cast lets an Object-typed
        // listener stand where a typed one is expected.
        error(cb -> user.bindWxInfo((Answer) cb, "forged", token[0].openid, null));
    }

    @Test
    public void configsAndNoticeComeParsed() {
        // Method references work here because each of these module methods takes the listener as
        // its only argument.
        assertEquals("local_service", ok(user::getVIPConfig).customerService);
        assertTrue(ok(user::getHongBaoConfig).isNowActivity());
        assertEquals(40, ok(user::getProxyFeeConfig).earnPercent);
        assertTrue(ok(user::getSetverNotice).content.length() > 0);
        assertEquals("2.0.0", ok(UpdateModule.getInstance()::getHongbaoUpdateConfig).versionName);
    }

    @Test
    public void updateInfoPointsAtTheServedApk() {
        UpdateDTO dto = update(6);
        // The download URL must start with the server base from the appserver.url system property,
        // and the md5 has 32 characters, the hex length of an MD5 digest.
        assertTrue(dto.getUrl(), dto.getUrl().startsWith(System.getProperty("appserver.url")));
        assertEquals(32, dto.getMd5().length());
        assertTrue(dto.isRecommend());
    }

    @Test
    public void reportsGrantOnlyPaidOrders() {
        // The order's answer echoes its amount; the pay report is refused until AppServer.markPaid
        // flags the openid as paid.
        String order = ok(cb -> user.makeOrder(cb, "{\"user_index\":1,\"user_nick\":\"小明\",\"moneyYuan\":\"12.8\"}"));
        assertTrue(order, order.contains("12.8"));
        String report = "{\"open_id\":\"openid_user\"}";
        error(cb -> user.reportPaySuccess((Answer) cb, report));
        AppServer.markPaid("openid_user");
        // After markPaid the same report returns the user with VIP set.
        assertTrue(ok((Answer<HongbaoUserDTO> cb) -> user.reportPaySuccess(cb, report)).isVip());

        // The proxy purchase is a second order, and its report is refused again until the test
        // marks the openid paid once more.
        ok((Answer<String> cb) -> user.aliPayProxy(cb, "{\"moneyYuan\":\"30\",\"open_id\":\"openid_user\"}"));
        error(cb -> user.reportPayProxySuccess((Answer) cb, report));
        AppServer.markPaid("openid_user");
        assertTrue(ok((Answer<HongbaoProxyInfoDTO> cb) -> user.reportPayProxySuccess(cb, report)).proxyCode.length() > 0);

        assertTrue(ok((Answer<Boolean> cb) -> user.reportFreeTimes(cb, report)));
        assertTrue(ok((Answer<Boolean> cb) -> user.feedBack(cb, "{\"open_id\":\"openid_user\",\"content\":\"好用\"}")));
    }

    @Test
    public void proxyCallsAnswerForTheProxy() {
        // The proxy user's code and reward lists come as the server seeds them for openid_proxy.
        assertEquals("P0003", ok((Answer<ProxyInfoDTO> cb) -> user.getYourProxyInfo(cb, "openid_proxy")).proxyCode);
        List<HongbaoProxyRecordDTO> finished = ok(cb -> user.getYourProxyFinishedRewardList(cb, "openid_proxy"));
        assertEquals("1.234", finished.get(0).rewardFee);
        assertEquals(2, ok((Answer<List<HongbaoProxyRecordDTO>> cb) -> user.getYourProxyUnFinishedRewardList(cb, "openid_proxy")).size());
        String account = "{\"open_id\":\"openid_proxy\",\"account\":\"a@b.c\",\"name\":\"小刚\"}";
        assertEquals("P0003", ok((Answer<HongbaoProxyInfoDTO> cb) -> user.bindProxyAccountInfo(cb, account)).proxyCode);
        ok((Answer<HongbaoProxyInfoDTO> cb) -> user.doReward(cb, "{\"open_id\":\"openid_proxy\"}"));
        // After doReward the finished list has four entries.
        assertEquals(4, ok((Answer<List<HongbaoProxyRecordDTO>> cb) -> user.getYourProxyFinishedRewardList(cb, "openid_proxy")).size());
    }

    @Test
    public void serverErrorsReachTheListener() {
        // An unknown openid gets a server error whose message is not empty.
        assertTrue(error(cb -> user.getUserInfo((Answer) cb, "nobody")).getMessage().length() > 0);
        try {
            // update throws AssertionError on a server error, so the catch is the expected path;
            // reaching the next line means platform 99 was answered.
            update(99);
            throw new IllegalStateException("unknown platform answered");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
    }

    @Test
    public void networkFailureReachesTheListener() {
        // With the server stopped the call fails at the network level, which the listener sees as
        // code -1; the finally block restarts the server for later tests.
        AppServer.stop();
        try {
            assertEquals(-1, error(cb -> user.getVIPConfig((Answer) cb)).code);
        } finally {
            AppServer.start();
        }
    }
}
