/*
 * A signed-in user enters an Alipay account and a name on this screen. Submit checks that both are
 * non-blank after trimming. It then sends them with the stored user's openId to the server as a
 * JSON body. On success the returned proxy info is saved as JSON in the preferences and the screen
 * closes. Server or network errors show their message in a toast and leave the screen open for
 * another try.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.RpApplication;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyInfoDTO;
import com.ixmefen.yuyinhongbaotools.api.user.UserModule;

import org.json.JSONException;
import org.json.JSONObject;

import center.VipManager;
import constant.AppKeys;
import util.JsonUtils;
import util.ToastUtils;

/**
 * The proxy's payout account: the Alipay account and the name its commission is paid to.
 */
public class BindAliPayInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay_info);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bind_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAccount();
            }
        });
    }

    private void bindAccount() {
        // Trimmed, so input made only of spaces counts as empty and is rejected with a toast.
        String account = ((EditText) findViewById(R.id.alipay_account)).getText().toString().trim();
        String name = ((EditText) findViewById(R.id.alipay_name)).getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            ToastUtils.show(this, "请填写支付宝账号和姓名~");
            return;
        }
        PKBaseCallBackListener<HongbaoProxyInfoDTO> listener = new PKBaseCallBackListener<HongbaoProxyInfoDTO>() {
            @Override
            public void onOKResponse(HongbaoProxyInfoDTO response) {
                // commit writes synchronously, so the proxy info is stored before finish returns
                // to the previous screen.
                RpApplication.getPreferences().edit()
                        .putString(AppKeys.proxyInfoKey(), JsonUtils.toJson(response)).commit();
                ToastUtils.show(BindAliPayInfoActivity.this, "收款账号已经绑定");
                finish();
            }

            @Override
            public void onServerErrorResponse(ErrorCode errorCode) {
                ToastUtils.show(BindAliPayInfoActivity.this, errorCode.getMessage());
            }
        };
        try {
            JSONObject body = new JSONObject();
            // When nobody is signed in, getUserInfo gives an empty user with a null openId;
            // JSONObject.put with a null value removes the key, so the body then has no open_id.
            body.put("open_id", VipManager.getInstance().getUserInfo().getOpenId());
            body.put("account", account);
            body.put("name", name);
            UserModule.getInstance().bindProxyAccountInfo(listener, body.toString());
        } catch (JSONException e) {
            ToastUtils.show(this, e.getLocalizedMessage());
        }
    }
}
