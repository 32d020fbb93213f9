/*
 * Screen where a user enters a phone number and binds it to the signed-in account. A text watcher
 * keeps the trimmed input in the mobile field. The submit button checks its length, then shows a
 * confirmation dialog whose confirm listener calls bindMobile. bindMobile builds a JSON request
 * from the stored user plus that number, and on success replaces the stored user and closes the
 * screen. Non-VIP users also see a banner ad, which is torn down, along with the dialog, in
 * onDestroy.
 */
package com.ixmefen.yuyinhongbaotools.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmefen.yuyinhongbaotools.R;
import com.ixmefen.yuyinhongbaotools.ad.HongBaoBannerADView;
import com.ixmefen.yuyinhongbaotools.ad.TTAdManagerHolder;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode;
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener;
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO;
import com.ixmefen.yuyinhongbaotools.api.user.UserModule;

import center.VipManager;
import center.VIPConfigCenter;

import org.json.JSONObject;

import util.ScreenUtils;
import util.ToastUtils;

import ui.WindowInsetsHelper;
import ui.StatusBarUtils;

import dialog.DialogFactory;

public class UserPhoneBindActivity extends Activity {

    public Dialog bindDialog = null;
    /**
     * Updated on every keystroke by the watcher set up in onCreate and read by onClick and
     * bindMobile. It holds the trimmed text, so " 13800000000 " counts as 11 characters.
     */
    public String mobile = "";
    public HongBaoBannerADView mHongBaoBannerADView = null;

    public void onClick(View view) {
        if (view.getId() == R.id.but_help_feedback) {
            // Only the length is checked here: any 11-character entry passes, and shorter or
            // longer input shows the prompt toast and stops.
            if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
                ToastUtils.show(this, "请输入您的手机号~");
                return;
            }
            View.OnClickListener yesListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserPhoneBindActivity.this.bindMobile();
                }
            };

            View.OnClickListener noListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };

            // The dialog is built once and reused on later taps, so its listeners and texts are
            // fixed at first creation.
            if (null == bindDialog) {
                bindDialog = DialogFactory.createDialog(this,
                        "绑定手机",
                        "确认绑定您的手机号吗？绑定手机号会员不会丢~",
                        "取消", "确定", yesListener, noListener, true);
            }
            bindDialog.show();
        } else if (view.getId() == R.id.left_exit) {
            finish();
        }

    }

    private void bindMobile() {
        PKBaseCallBackListener callBackListener = new PKBaseCallBackListener<HongbaoUserDTO>() {
            @Override
            public void onOKResponse(HongbaoUserDTO response) {
                VipManager.getInstance().setUser(response);
                ToastUtils.show(UserPhoneBindActivity.this, "手机号已经绑定");
                finish();
            }

            @Override
            public void onServerErrorResponse(ErrorCode errorCode) {
                Log.e(UserPhoneBindActivity.class.getSimpleName(), errorCode.message);
            }
        };
        try {
            HongbaoUserDTO user = VipManager.getInstance().getUserInfo();
            JSONObject jsonObject = new JSONObject();
            // The request is sent only when a stored user with a non-empty open id exists.
            // Otherwise the method does nothing and shows no message.
            if (user != null && !TextUtils.isEmpty(user.getOpenId())) {
                jsonObject.put("id", user.getId());
                jsonObject.put("open_id", user.getOpenId());
                jsonObject.put("mobile", mobile);
                UserModule.getInstance().bindMobile(callBackListener, jsonObject.toString());
            }
        } catch (Exception e) {
            // Covers a failure while building the JSON or starting the request; the exception's
            // message is shown as a toast.
            ToastUtils.show(this, e.getLocalizedMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        WindowInsetsHelper.applyWindowInsets(this);
        setContentView(R.layout.activity_phone_bind);
        // The banner is created only for non-VIP users, so mHongBaoBannerADView stays null for VIP
        // users and onDestroy skips it.
        if (!VipManager.getInstance().isVip()) {
            mHongBaoBannerADView = new HongBaoBannerADView(this,
                    TTAdManagerHolder.get()
                            .createAdNative(this), (ViewGroup) findViewById(R.id.express_container));
            // Height keeps a 640:100 ratio to screen width; with integer division a 1080-pixel
            // width gives 1080*100/640 = 168.
            mHongBaoBannerADView.load("952209169",
                    ScreenUtils.getScreenWidth(),
                    (ScreenUtils.getScreenWidth() * 100) / 640);
        }

        EditText phone_network = findViewById(R.id.bind_mobile);
        phone_network.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    mobile = s.toString().trim();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The support text is filled only when a config has been loaded; otherwise the layout's
        // own text stays.
        if (null != VIPConfigCenter.getInstance().getConfig()) {
            ((TextView) (findViewById(R.id.feed_back_service)))
                    .setText(String.format("使用问题, 请添加客服微信%s及时沟通，我们会及时反馈~\n ",
                            VIPConfigCenter.getInstance().getConfig().getCustomerService()));
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving its window, and nulling lets a
        // later onCreate build a fresh one.
        if (null != bindDialog) {
            bindDialog.dismiss();
            bindDialog = null;
        }


        if (null != mHongBaoBannerADView) {
            mHongBaoBannerADView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key, including back, so no key is reported as handled here.
        return false;
    }
}
