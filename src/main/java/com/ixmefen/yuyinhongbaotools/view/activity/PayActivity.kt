/*
 * Lets the user pick a VIP plan, shows its price, and starts an Alipay or WeChat payment for it.
 * The radio-group listener set up in initListener keeps mPayMoneyYuan and the price labels in step
 * with the checked plan. initVIPConfig then checks a plan, so the listener must already be
 * attached. payNow reads the saved user record and asks the server for an order, then either runs
 * the Alipay SDK on a worker thread whose result comes back through mHandler, or hands a signed
 * request to the WeChat API. A user with no stored openId gets a sign-in dialog instead of a
 * payment.
 */
package com.ixmefen.yuyinhongbaotools.view.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.PayTask
import com.ixmefen.yuyinhongbaotools.R
import com.ixmefen.yuyinhongbaotools.RpApplication
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoUserDTO
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyConfigDTO
import com.ixmefen.yuyinhongbaotools.api.dto.VIPConfigDTO
import com.ixmefen.yuyinhongbaotools.api.user.UserModule
import com.tencent.mm.opensdk.modelpay.PayReq
import com.umeng.analytics.MobclickAgent
import constant.AppKeys
import com.ixmefen.yuyinhongbaotools.ad.HongBaoBannerADView as BannerAdView
import com.ixmefen.yuyinhongbaotools.ad.TTAdManagerHolder
import center.HongBaoConfigCenter
import center.VIPConfigCenter
import center.VipManager
import payment.AliPayResult
import payment.WxPayInfo
import org.json.JSONObject
import util.JsonUtils
import util.PayManager
import util.ScreenUtils
import util.ToastUtils
import ui.StatusBarUtils
import ui.WindowInsetsHelper
import dialog.DialogFactory

class PayActivity : AppCompatActivity() {

    val TAG = "PayActivity"

    /**
     * Used when the checked id matches none of the four plan buttons, and the starting value of
     * mPayMoneyYuan before any plan is checked.
     */
    private val DEFAULT_MONEY: String = "23.66"
    /**
     * Message code shared by the Alipay worker thread and mHandler; handleMessage ignores any
     * other what.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Amount in yuan as text. It is set by the radio listener, sent as moneyYuan to both order
     * calls, and passed as the extra to the success screen.
     */
    var mPayMoneyYuan = DEFAULT_MONEY
    var mPayKInd: Int = 0
    var mVIPConfigDTO: VIPConfigDTO? = null
    var mProxyConfigDTO: ProxyConfigDTO? = null
    var mHongBaoBannerADView: BannerAdView? = null
    var loginDialog: Dialog? = null

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The worker thread puts the map returned by payV2 into msg.obj; AliPayResult
                    // splits it into the status and info text read below.
                    val payResult = AliPayResult((msg.obj as Map<String?, String?>))
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i(TAG, resultInfo)
                        // On success the chosen amount goes to ReserveSuccessActivity; this
                        // activity is not finished, so going back returns here.
                        val intent = Intent(this@PayActivity, ReserveSuccessActivity::class.java)
                        intent.putExtra(AppKeys.moneyKey(), mPayMoneyYuan)
                        startActivity(intent)
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        Log.e(TAG, resultInfo)
                        ToastUtils.show(this@PayActivity, "支付失败，请稍后再试~")
                    }
                }
                else -> {}
            }
        }
    };

    /**
     * Must run before initVIPConfig, because the check calls there fire this listener and are what
     * first set the price and labels.
     */
    fun initListener() {
        findViewById<View>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<RadioGroup>(R.id.vip_groups).setOnCheckedChangeListener(object : 
                RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Price per plan button: vip_2 to vip_4 always take the matching config field.
                // vip_1 takes newUserActivityPrice only for a user who is not logged in while the
                // new-user activity runs, and oneMonth otherwise. Example: not logged in, activity
                // on, newUserActivityPrice "9.9" gives mPayMoneyYuan "9.9".
                mPayMoneyYuan = when (checkedId) {
                    R.id.vip_1 -> {
                        if(VipManager.getInstance().isLogin()) {
                            mVIPConfigDTO?.oneMonth.toString()
                        }else{
                            if (HongBaoConfigCenter.getInstance().hongbaoConfigDTO.isNowActivity) {
                                HongBaoConfigCenter.getInstance().hongbaoConfigDTO.newUserActivityPrice
                            } else {
                                mVIPConfigDTO?.oneMonth.toString()
                            }
                        }

                    }
                    R.id.vip_2 -> {
                        mVIPConfigDTO?.sixMonth.toString()
                    }
                    R.id.vip_3 -> {
                        mVIPConfigDTO?.oneYear.toString()
                    }
                    R.id.vip_4 -> {
                        mVIPConfigDTO?.forErver.toString()
                    }
                    else -> {
                        DEFAULT_MONEY
                    }
                }

                // Labels follow the same split. The activity note is shown only for vip_1 with no
                // login, and it names both the offer and the normal oneMonth price. money_pay gets
                // the new-user wording for vip_1 whenever the activity runs, even for a logged-in
                // user.
                if (HongBaoConfigCenter.getInstance().hongbaoConfigDTO.isNowActivity) {
                    if (checkedId == R.id.vip_1) {
                        if(!VipManager.getInstance().isLogin()) {
                            findViewById<TextView>(R.id.new_user_activites_desc).visibility =
                                View.VISIBLE;
                            findViewById<TextView>(R.id.new_user_activites_desc).text =
                                "活动期间新人首月只需 ${mPayMoneyYuan} 元(邀请码不可叠加)，活动结束恢复原价${mVIPConfigDTO?.oneMonth}元"
                        }else{
                            findViewById<TextView>(R.id.new_user_activites_desc).visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.money_pay).text = "新人首月只需 ${mPayMoneyYuan} 元"
                    } else {
                        findViewById<TextView>(R.id.new_user_activites_desc).visibility = View.GONE
                        findViewById<TextView>(R.id.money_pay).text = "您只需要支 ${mPayMoneyYuan} 元"
                    }

                } else {
                    findViewById<TextView>(R.id.money_pay).text = "您只需要支 $mPayMoneyYuan 元"
                }
            }

        });
    }

    /**
     * Reads the VIP prices from VIPConfigCenter and checks a default plan; mVIPConfigDTO must be
     * non-null here because its fields are read with !!.
     */
    fun initVIPConfig() {
        mVIPConfigDTO = VIPConfigCenter.getInstance().vipConfigInfo
        findViewById<RadioGroup>(R.id.vip_groups).check(R.id.vip_1)

        // Only the first empty price in the order oneMonth, sixMonth, oneYear, forErver hides its
        // button; later fields are not tested. Example: oneMonth "30" with sixMonth empty hides
        // vip_2 and leaves vip_1 checked, without looking at oneYear.
        if (TextUtils.isEmpty(mVIPConfigDTO!!.oneMonth)) {
            findViewById<RadioButton>(R.id.vip_1).visibility = View.GONE

            // With the one-month button hidden, the six-month plan becomes the default, so a
            // hidden button is not left checked.
            findViewById<RadioGroup>(R.id.vip_groups).check(R.id.vip_2)
        } else {

            if (TextUtils.isEmpty(mVIPConfigDTO!!.sixMonth)) {
                findViewById<RadioButton>(R.id.vip_2).visibility = View.GONE
                findViewById<RadioGroup>(R.id.vip_groups).check(R.id.vip_1)
            } else {

                if (TextUtils.isEmpty(mVIPConfigDTO!!.oneYear)) {
                    findViewById<RadioButton>(R.id.vip_3).visibility = View.GONE
                    findViewById<RadioGroup>(R.id.vip_groups).check(R.id.vip_1)
                } else {

                    if (TextUtils.isEmpty(mVIPConfigDTO!!.forErver)) {
                        findViewById<RadioButton>(R.id.vip_4).visibility = View.GONE
                        findViewById<RadioGroup>(R.id.vip_groups).check(R.id.vip_1)
                    } else {
                        findViewById<RadioGroup>(R.id.vip_groups).check(R.id.vip_1)
                    }
                }
            }

        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)

        // 设置透明状态栏
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // 应用WindowInsets
        WindowInsetsHelper.applyWindowInsets(this)

        initListener()
        initVIPConfig()

        // Proxy config is read back from the JSON saved under proxyConfigKey.
        var configJson = RpApplication.getPreferences().getString(AppKeys.proxyConfigKey(), "")
        mProxyConfigDTO = JsonUtils.fromJson(configJson, ProxyConfigDTO::class.java)

        // The new-user image is only changed for users who are not logged in; for logged-in users
        // it keeps its layout visibility.
        if (!VipManager.getInstance().isLogin()) {
            findViewById<ImageView>(R.id.new_user_activites).visibility =
                if (HongBaoConfigCenter.getInstance().hongbaoConfigDTO.isNowActivity) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        // Counts each entry to this screen as the enter_pay analytics event.
        MobclickAgent.onEvent(RpApplication.getContext(), "enter_pay")

        //banner
        val mTTAdNative = TTAdManagerHolder.get().createAdNative(this)
        // The banner view is only built here; it is loaded in onResume and released in onDestroy.
        mHongBaoBannerADView =
            BannerAdView(this@PayActivity, mTTAdNative, findViewById<FrameLayout>(R.id.express_container))
    }

    override fun onDestroy() {
        super.onDestroy()

        mHongBaoBannerADView?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // VIP users never get a banner request; all others get one on every resume. Height is
        // width * 100 / 640 in integer math, so a 1080-pixel-wide screen asks for 1080 x 168.
        if (!VipManager.getInstance().isVip()) {
            if (mHongBaoBannerADView != null) {
                mHongBaoBannerADView!!.load(
                    "YOUR_BANNER_CODE_ID",
                    ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenWidth() * 100 / 640
                )
            }
        }
    }

    /**
     * Handles the two pay buttons by view id; any other id only runs the analytics step. The user
     * record is parsed again from preferences on each tap. Being signed in here means a non-empty
     * openId in that record, not VipManager.isLogin.
     */
    fun payNow(view: View) {
        val logMap: MutableMap<String, Any?> = HashMap()
        // The click_pay event is sent only when VipManager holds user info, tagged with the
        // nickname and openId.
        if (VipManager.getInstance().userInfo != null) {
            logMap["user_nick"] = VipManager.getInstance().userInfo.userNick
            logMap["open_id"] = VipManager.getInstance().userInfo.openId
            MobclickAgent.onEventObject(RpApplication.getContext(), "click_pay", logMap)
        }
        when (view.id) {
            R.id.pay_type_ali -> {

                // Given a non-null order string from makeOrder, the payment runs on a new thread
                // because PayTask.payV2 blocks until the Alipay flow ends. Its result map is then
                // posted to mHandler as SDK_PAY_FLAG.
                var backListener = object : PKBaseCallBackListener<String>() {
                    override fun onOKResponse(response: String?) {
                        if (response != null) {
                            val payRunnable =
                                Runnable {
                                    val alipay = PayTask(this@PayActivity)
                                    val result: Map<String, String> = alipay.payV2(response, true)
                                    Log.i("msp", result.toString())

                                    val msg = Message()
                                    msg.what = SDK_PAY_FLAG
                                    msg.obj = result
                                    mHandler.sendMessage(msg)
                                }

                            val payThread = Thread(payRunnable)
                            payThread.start()
                        }
                    }

                    // Any non-null server error shows one fixed message rather than the error's
                    // own text, unlike the WeChat branch.
                    override fun onServerErrorResponse(error: ErrorCode?) {
                        if (error != null) {
                            ToastUtils.show(
                                this@PayActivity,
                                "当前支付宝支付拥挤，请用微信支付尝试。或者联系客服微信")
                        }
                    }
                }

                
                var loginDTO = JsonUtils.fromJson(
                    RpApplication.getPreferences().getString(AppKeys.userInfoKey(), ""),
                    HongbaoUserDTO::class.java)
                

                // The Alipay order body carries user_index, user_nick and moneyYuan, without the
                // open_id and platform fields that the WeChat order sends.
                var param = JSONObject()
                
                if (!TextUtils.isEmpty(loginDTO?.openId)) {



                    param.put("user_index", loginDTO?.id)
                    param.put("user_nick", loginDTO?.userNick)
                    param.put("moneyYuan", mPayMoneyYuan)
                    UserModule.getInstance().makeOrder(backListener, param.toString())
                } else {
                    // Not signed in: the WeChat branch shows the sign-in prompt.
                    payNow(findViewById(R.id.pay_type_weichat))
                }
            }
            R.id.pay_type_weichat -> {

                // Copies each field of the server-signed WxPayInfo into a PayReq and sends it
                // through the shared API from PayManager; a null response does nothing.
                var backListener = object : PKBaseCallBackListener<WxPayInfo>() {
                    override fun onOKResponse(response: WxPayInfo?) {

                        if (response != null) {
                            val req = PayReq()
                            req.appId = response.appId
                            req.partnerId = response.partnerId
                            req.prepayId = response.prepayId

                            req.packageValue = response.packageValue
                            req.nonceStr = response.nonceStr
                            req.timeStamp = response.timeStamp
                            req.sign = response.sign
                            // extData carries the chosen amount along with the request.
                            req.extData = mPayMoneyYuan


                            PayManager.getInstance().getApi().sendReq(req)
                        }
                    }

                    // Unlike the Alipay branch, shows the server error's own message.
                    override fun onServerErrorResponse(error: ErrorCode?) {
                        if (error != null) {
                            ToastUtils.show(this@PayActivity, error.getMessage())
                        }
                    }
                }

                
                var loginDTO = JsonUtils.fromJson(
                    RpApplication.getPreferences().getString(AppKeys.userInfoKey(), ""),
                    HongbaoUserDTO::class.java)
                if (!TextUtils.isEmpty(loginDTO?.openId)) {
                    var param = JSONObject()
                    param.put("moneyYuan", mPayMoneyYuan)
                    param.put("user_index", loginDTO?.id)
                    param.put("user_nick", loginDTO?.userNick)
                    param.put("open_id", loginDTO?.openId)
                    param.put("platform", 1)
                    
                    UserModule.getInstance().payByWx(backListener, param.toString())
                } else {
                    
                    // The two listeners handed to the dialog either start WeChat sign-in or do
                    // nothing.
                    val wx = WechatLoginClickListener
                    val empty = EmptyClickListener

                    // The dialog is built once and kept in loginDialog; on later taps the existing
                    // one is dismissed and shown again rather than creating a second.
                    if (loginDialog == null) {
                        loginDialog = DialogFactory.createDialog(
                            this,
                            "用户登录提示",
                            "    为了更好的给您提供服务，并且记录您的个性化设置，我们需要您微信授权登录，现在去授权？",
                            "取消",
                            "确定",
                            wx,
                            empty,
                            true
                        )
                    } else {
                        loginDialog!!.dismiss();
                    }
                    loginDialog?.let {
                        it.show()
                    }
                }
            }
        }
    }
}
