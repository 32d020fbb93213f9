/*
 * Receives WeChat's payment answer through handleIntent. For a payment that succeeded, it opens
 * ReserveSuccessActivity with the request's extData as the money extra. For a payment that failed
 * or was canceled, it shows a toast. Answers of other types are ignored, and the screen closes in
 * every case.
 */
package com.ixmefen.yuyinhongbaotools.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixmefen.yuyinhongbaotools.view.activity.ReserveSuccessActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import constant.AppKeys;
import util.PayManager;
import util.ToastUtils;

/**
 * WeChat's answer to a payment: on success the money PayActivity put in the request's extData.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent(this, ReserveSuccessActivity.class);
                // extData is whatever the pay request carried, passed on unchanged as the amount
                // text.
                intent.putExtra(AppKeys.moneyKey(), ((PayResp) resp).extData);
                startActivity(intent);
            } else {
                ToastUtils.show(this, "支付失败，请稍后再试~");
            }
        }
        finish();
    }
}
