/*
 * Sells proxy status for a fee paid through Alipay, then shows the user's proxy code and
 * commission terms. The fee and percentages come from a ProxyConfigDTO cached as JSON in shared
 * preferences, and the proxy state comes from a separately cached HongbaoProxyInfoDTO. For a
 * payment, payNow asks UserModule for an order string and runs PayTask.payV2 on a new thread. The
 * result goes back through mHandler, and status "9000" leads to reportPayProxySuccess, which
 * stores the returned proxy info, refreshes the UI and offers to bind a payout account. onCreate
 * loads the config before onResume calls refreshProxyUI, and a banner ad loads only for non-VIP
 * users.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.PayTask
import com.ixmefen.yuyinhongbaotools.R
import com.ixmefen.yuyinhongbaotools.RpApplication
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyInfoDTO
import com.ixmefen.yuyinhongbaotools.api.dto.ProxyConfigDTO
import com.ixmefen.yuyinhongbaotools.api.user.UserModule
import com.umeng.analytics.MobclickAgent
import constant.AppKeys
import com.ixmefen.yuyinhongbaotools.ad.HongBaoBannerADView as BannerAdView
import com.ixmefen.yuyinhongbaotools.ad.TTAdManagerHolder
import center.VIPConfigCenter
import center.VipManager
import payment.AliPayResult
import org.json.JSONException
import org.json.JSONObject
import util.JsonUtils
import util.PayManager
import util.ScreenUtils
import util.ShareIcon
import util.ToastUtils
import ui.StatusBarUtils
import ui.WindowInsetsHelper
import dialog.DialogFactory
import java.util.HashMap

class BeProxyActivity : AppCompatActivity() {
    val TAG = "BeProxyActivity"
    /**
     * Fallback fee used when the cached config has no non-empty proxyPayFee.
     */
    private val DEFAULT_MONEY = "26"
    /**
     * Message.what tag that mHandler uses to recognise an Alipay result posted from the payment
     * thread.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Kept as a string because it is both sent unchanged in the order and report JSON and
     * formatted with %s into the fee text.
     */
    var mProxyMoneyYuan: String = DEFAULT_MONEY//默认26元
    /**
     * Created lazily on the first successful report and reused afterwards.
     */
    var proxyDialog: Dialog? = null
    var mProxyConfigDTO: ProxyConfigDTO? = null

    var mHongBaoBannerADView: BannerAdView? = null

    /**
     * Re-reads the cached proxy info on every call, so a missing or unparsable preference counts
     * the same as having no proxy code.
     */
    private fun refreshProxyUI() {
        val hongbaoProxyInfoDTO =
            JsonUtils.fromJson<HongbaoProxyInfoDTO>(
                RpApplication.getPreferences().getString(AppKeys.proxyInfoKey(), ""),
                HongbaoProxyInfoDTO::class.java
            )
        // The null-safe access makes a null DTO and an empty code both take the not-yet-a-proxy
        // branch.
        if (TextUtils.isEmpty(hongbaoProxyInfoDTO?.proxyCode)) {
            val proxyFeeTxt = findViewById<TextView>(R.id.proxy_fee);
            val des = "代理可自用，假如代理费%s元，佣金比例%d%%"
            val desFormat: String =
                String.format(des, mProxyMoneyYuan, mProxyConfigDTO?.earnPercent)
            proxyFeeTxt.text = desFormat
        } else {
            val proxyPayTxt = findViewById<TextView>(R.id.proxy_pay_txt);
            proxyPayTxt.text = "恭喜成为代理，分享APP给好友赚取佣金\n好友注册会员输入邀请码，会更便宜"

            val proxyCode = findViewById<TextView>(R.id.proxy_fee);
            val desFormat: String =
                String.format(
                    "代理码:%s，佣金比例%d%%",
                    hongbaoProxyInfoDTO?.proxyCode,
                    mProxyConfigDTO?.earnPercent
                )
            proxyCode.text = desFormat


            // Once the user holds a proxy code, the purchase section is hidden so the fee cannot
            // be paid again from this screen.
            val beNewProxy = findViewById<LinearLayout>(R.id.be_new_proxy)
            beNewProxy.visibility = View.GONE
        }
        // Set in both branches, so the discount line always reflects the current config.
        val proxyDiscount = findViewById<TextView>(R.id.proxy_discount_percent);
        val proxyDiscountFormat =
            String.format("好友通过邀请码注册享受优惠%d%%", mProxyConfigDTO?.payDiscountPercent)
        proxyDiscount.text = proxyDiscountFormat
    }

    /**
     * Runs after Alipay reports success and turns the paid order into locally stored proxy info by
     * asking the server for it.
     */
    private fun reportPayProxySuccess() {
        val proxyBackListener: PKBaseCallBackListener<HongbaoProxyInfoDTO> =
            object : PKBaseCallBackListener<HongbaoProxyInfoDTO>() {

                override fun onOKResponse(value: HongbaoProxyInfoDTO) {
                    //保存下来
                    RpApplication.getPreferences().edit()
                        .putString(AppKeys.proxyInfoKey(), JsonUtils.toJson(value))
                        .commit()
                    refreshProxyUI()

                    val onClickProxy = View.OnClickListener {
                        val intent = Intent(
                            this@BeProxyActivity,
                            BindAliPayInfoActivity::class.java
                        )
                        startActivity(intent)
                    }
                    val onClickCancel =
                        View.OnClickListener { if (proxyDialog != null) proxyDialog?.cancel() }
                    // Built only once, so later successes reuse the first dialog with the same
                    // listeners.
                    if (proxyDialog == null) proxyDialog = DialogFactory.createDialog(
                        this@BeProxyActivity,
                        "您已经成功开通代理",
                        "    当前您已经成功开通代理，请及时绑定您的收款账号，以便于我们给您结算佣金，去绑定收款账号？",
                        "取消",
                        "确定",
                        onClickProxy,
                        onClickCancel,
                        true
                    )
                    // A dialog that is already visible is dismissed first, so show() is called on
                    // a closed dialog.
                    if (proxyDialog?.isShowing == true) {
                        proxyDialog!!.dismiss()
                    }
                    proxyDialog!!.show()


                }

                override fun onServerErrorResponse(error: ErrorCode) {
                    ToastUtils.show(this@BeProxyActivity, "抱歉，我们遇到一个问题，请稍后联系客服~")
                }
            }

        // JSON or user-info failures are only logged, so the payment then stays unrecorded on the
        // device.
        try {
            val `object` = JSONObject()
            //判断是否已有openID
            if (TextUtils.isEmpty(VipManager.getInstance().getUserInfo().openId)) {
                //没有openID，不上报
            } else {
                // Without an openId nothing is reported, so a paid user would still see the
                // purchase section.
                `object`.put("open_id", VipManager.getInstance().getUserInfo().openId)
                `object`.put("money_pay", mProxyMoneyYuan)
                UserModule.getInstance().reportPayProxyOnlyMoney(
                    proxyBackListener,
                    `object`.toString()
                )
            }
        } catch (e: Exception) {
            Log.e("BeProxyActivity", e.localizedMessage)
        }
    }


    /**
     * Created on the activity's thread, so handleMessage runs there and can touch views even
     * though the payment finished on a worker thread.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // The unchecked cast relies on payNow putting the Map returned by payV2 into
                // msg.obj.
                val result = AliPayResult(msg.obj as Map<String, String>)
                val resultInfo: String = result.getResult()
                val resultStatus: String = result.getResultStatus()
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    reportPayProxySuccess()
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    Log.e(TAG, resultInfo)
                    ToastUtils.show(this@BeProxyActivity, "支付失败，请稍后再试~")
                }
            }
        }
    }

    /**
     * Wires the back, share and payout-account buttons and fills the notes text; called once from
     * onCreate.
     */
    fun initListener() {
        val goBack = findViewById<View>(R.id.back)
        goBack.setOnClickListener { finish() }

        val shareApp = findViewById<TextView>(R.id.share_app)
        shareApp.setOnClickListener {

            val param: HashMap<String, Any> = HashMap()
            // The analytics event is sent only when user info exists; the share itself runs
            // regardless.
            if (VipManager.getInstance().userInfo != null) {
                param["open_id"] = VipManager.getInstance().userInfo.openId
                MobclickAgent.onEventObject(RpApplication.getContext(), "share", param)
            }


            var url = "https://app-share.example"
            //如果自己是代理，就带上自己的代理码
            val proxy: HongbaoProxyInfoDTO? =
                JsonUtils.fromJson<HongbaoProxyInfoDTO>(
                    RpApplication.getPreferences().getString(AppKeys.proxyInfoKey(), ""),
                    HongbaoProxyInfoDTO::class.java
                )
            // Proxies share a link carrying their code, e.g. code "AB12" yields the base URL plus
            // "?shareCode=AB12".
            if (!TextUtils.isEmpty(proxy?.proxyCode)) {
                val extras = String.format("shareCode=%s", proxy?.proxyCode)
                url += "?" + extras
            }
            val content = resources.getString(R.string.app_share_content)
            PayManager.getInstance()
                .share(url, ShareIcon.get(), content, null, 1)
        }
        val toProxyAliPayInfo = findViewById<TextView>(R.id.pay_reward)
        toProxyAliPayInfo.setOnClickListener {
            val intent = Intent(
                this@BeProxyActivity,
                BindAliPayInfoActivity::class.java
            )
            startActivity(intent)
        }
        val proxyDesc = findViewById<TextView>(R.id.proxy_desc);
        val vipConfigDTO = VIPConfigCenter.getInstance().getVipConfigInfo();
        val des = "注意：\n1、加入代理，获取自己全局唯一的邀请码\n" +
                "2、APP首页发起微信分享，会有自己的邀请码信息\n" +
                "3、收益实时结算，不扣资金，多劳多得\n" +
                "4、开通代理，APP主页可以查看自己的代理的付费成员\n" +
                "5、成功开通代理之后，后台会向您绑定的支付宝账户打款一定金额，用于确认您已经成功绑定收款账户。\n\n" +
                "如果您代理付费之后没有收到打款，请联系客服微信%s，服务时间工作日周一到周五9:30~21:30，其他时间留言看到信息会回复\n"
        // The customer-service contact from the VIP config fills the single %s in the notes.
        val desFormat: String = String.format(des, vipConfigDTO.customerService)
        proxyDesc.text = desFormat
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_be_proxy)
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        WindowInsetsHelper.applyWindowInsets(this)

        // Loaded before the first onResume, because refreshProxyUI reads mProxyConfigDTO for its
        // percentages.
        mProxyConfigDTO = JsonUtils.fromJson<ProxyConfigDTO>(
            RpApplication.getPreferences().getString(AppKeys.proxyConfigKey(), ""),
            ProxyConfigDTO::class.java
        )
        // A non-empty configured fee replaces DEFAULT_MONEY, and that value is what gets ordered
        // and reported.
        if (!TextUtils.isEmpty(mProxyConfigDTO?.proxyPayFee)) {
            mProxyMoneyYuan = mProxyConfigDTO!!.proxyPayFee
        }


        // The banner is only constructed here; loading waits for onResume and the VIP check.
        val ttAdNative = TTAdManagerHolder.get().createAdNative(this)
        val container: FrameLayout = findViewById(R.id.express_container)
        mHongBaoBannerADView =
            BannerAdView(this, ttAdNative, container)


        initListener()

        MobclickAgent.onEvent(RpApplication.getContext(), "enter_be_proxy")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner created in onCreate when the activity goes away.
        if (mHongBaoBannerADView != null) {
            mHongBaoBannerADView!!.destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up proxy info saved while the user was on another
        // screen.
        refreshProxyUI()
        // The ad is requested at full screen width with a 640:100 ratio, e.g. width 1080 gives
        // 1080*100/640 = 168 by integer division.
        if (!VipManager.getInstance().isVip) {
            //非会员展示广告
            mHongBaoBannerADView?.load(
                "YOUR_BANNER_CODE_ID",
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenWidth() * 100 / 640
            )
        }
    }

    /**
     * Only the pay_type_ali view starts a payment; any other view id just sends the click
     * analytics event.
     */
    @Throws(JSONException::class)
    fun payNow(view: View) {
        val param: HashMap<String, Any> = HashMap()
        if (VipManager.getInstance().userInfo != null) {
            param["user_nick"] = VipManager.getInstance().userInfo.userNick
            param["open_id"] = VipManager.getInstance().userInfo.openId
            MobclickAgent.onEventObject(RpApplication.getContext(), "click_pay", param)
        }

        when (view.id) {
            R.id.pay_type_ali -> {
                //支付宝订单生成后调起支付
                val alipayBackListener: PKBaseCallBackListener<String> =
                    object : PKBaseCallBackListener<String>() {

                        override fun onOKResponse(orderInfo: String?) {
                            if (orderInfo != null) {

                                // payV2 blocks until Alipay returns, so it runs on a new thread
                                // and hands its result to mHandler instead of touching the UI.
                                val payRunnable = Runnable {
                                    // 构造PayTask 对象
                                    val alipay = PayTask(this@BeProxyActivity)
                                    // 调用支付接口，获取支付结果
                                    val result: Map<String, String> =
                                        alipay.payV2(orderInfo, true)
                                    Log.i("msp", result.toString())

                                    val msg = Message()
                                    msg.what = SDK_PAY_FLAG
                                    msg.obj = result
                                    mHandler.sendMessage(msg)
                                }

                                // 在子线程中调用
                                val payThread = Thread(payRunnable)
                                payThread.start()
                            }
                        }

                        // Order-creation errors are only logged, and the user gets no message.
                        override fun onServerErrorResponse(error: ErrorCode?) {
                            if (error != null) {
                                Log.e(TAG, error.message)
                            }
                        }
                    }

                // Without an openId no order is requested and the tap does nothing visible.
                val `object` = JSONObject()
                //判断是否已有openID
                if (TextUtils.isEmpty(VipManager.getInstance().getUserInfo().openId)) {
                    //没有openID，不下单

                } else {
                    // The order amount is the same mProxyMoneyYuan later sent as money_pay in the
                    // success report.
                    `object`.put("moneyYuan", mProxyMoneyYuan)
                    `object`.put("open_id", VipManager.getInstance().getUserInfo().openId)
                    UserModule.getInstance().aliPayProxy(
                        alipayBackListener,
                        `object`.toString()
                    )
                }
            }
            else -> {}
        }

    }


}
