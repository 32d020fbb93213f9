/*
 * Receives WeChat's sign-in answer through the intent given to the SDK's handleIntent, which calls
 * onResp. A successful auth answer's code is exchanged for an access token. The token, openid and
 * unionid are then sent to the app's server. The user it returns is stored in VipManager. Every
 * path ends in finish: a non-auth or failed answer closes at once. A failed exchange or bind goes
 * through fail, which logs and shows a toast. Success closes after the user is stored.
 */
package com.ixmefen.yuyinhongbaotools.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;
import com.ixmefen.yuyinhongbaotools.api.user.UserModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import center.VipManager;
import http.WeChatTokenResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.PayManager;
import util.ToastUtils;

/**
 * WeChat's answer to the sign-in request: the code is exchanged for a token, the user is bound
 * on the app's server and stored.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayManager.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A canceled or denied sign-in, or any non-auth answer, just closes the screen with no
        // message.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        UserModule.getInstance().getWeiChatInfo(new Callback<WeChatTokenResponse>() {
            @Override
            public void onResponse(Call<WeChatTokenResponse> call, Response<WeChatTokenResponse> response) {
                WeChatTokenResponse token = response.body();
                // A body with no access_token counts as an error and its errmsg is logged; a
                // missing body falls back to the HTTP message.
                if (token == null || token.access_token == null) {
                    fail(token == null ? response.message() : token.errmsg);
                } else {
                    bindUser(token);
                }
            }

            @Override
            public void onFailure(Call<WeChatTokenResponse> call, Throwable t) {
                fail(t.getMessage());
            }
        }, PayManager.WX_APP_ID, PayManager.WX_APP_SECRET, ((SendAuth.Resp) resp).code, "authorization_code");
    }

    private void bindUser(WeChatTokenResponse token) {
        UserModule.getInstance().bindWxInfo(new PKBaseCallBackListener<HongbaoUserDTO>() {
            @Override
            public void onOKResponse(HongbaoUserDTO response) {
                VipManager.getInstance().setUser(response);
                finish();
            }

            @Override
            public void onServerErrorResponse(ErrorCode errorCode) {
                fail(errorCode.getMessage());
            }
        }, token.access_token, token.openid, token.unionid);
    }

    private void fail(String message) {
        // valueOf turns a null message into "null", because Log.e needs a non-null message.
        Log.e(TAG, String.valueOf(message));
        ToastUtils.show(this, "微信登录失败，请稍后再试~");
        finish();
    }
}
