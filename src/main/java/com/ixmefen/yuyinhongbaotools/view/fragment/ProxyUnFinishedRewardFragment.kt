/*
 * Loads the unfinished proxy reward records for the saved proxy account, shows them in the list
 * view and passes their summed amount, as text, to the hosting MyProxyRewardActivity, but only
 * when the sum reaches 0.1. The request starts from onActivityCreated. The list is filled before
 * the threshold check, so small totals still show their rows while the activity's unfinished
 * amount is left unchanged. No request is sent without a stored proxyCode.
 */
package com.ixmefen.yuyinhongbaotools.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.ixmefen.yuyinhongbaotools.R
import com.ixmefen.yuyinhongbaotools.RpApplication
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.ErrorCode
import com.ixmefen.yuyinhongbaotools.api.callbacklistener.PKBaseCallBackListener
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyInfoDTO
import com.ixmefen.yuyinhongbaotools.api.dto.HongbaoProxyRecordDTO
import com.ixmefen.yuyinhongbaotools.api.user.UserModule
import com.ixmefen.yuyinhongbaotools.view.activity.MyProxyRewardActivity
import com.ixmefen.yuyinhongbaotools.view.fragment.base.BaseFragment
import com.ixmefen.yuyinhongbaotools.view.widget.ProxyRecordListView
import constant.AppKeys
import util.fromJson
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 未完成代领金额列表碎片
 */
class ProxyUnFinishedRewardFragment : BaseFragment() {

    val TAG: String = ProxyUnFinishedRewardFragment::class.java.simpleName

    /**
     * 获取你未完成的代领奖励列表并汇总金额，不足 0.1 时不显示
     */
    fun getYourProxyReward() {
        val listener: PKBaseCallBackListener<List<HongbaoProxyRecordDTO>> = object : PKBaseCallBackListener<List<HongbaoProxyRecordDTO>>() {
            override fun onOKResponse(result: List<HongbaoProxyRecordDTO>?) {
                // A null or empty result, or an answer after the view is gone, changes neither the
                // list nor the unfinished total.
                if (result != null && result.size > 0 && view != null) {
                    requireView().findViewById<ProxyRecordListView>(R.id.my_proxy_list).setPackets(result)
                    // Exact BigDecimal sum, so the 0.1 comparison below is not skewed by
                    // floating-point error.
                    var reward = BigDecimal.ZERO
                    for (element in result) {
                        println("element=$element")
                        reward += BigDecimal(element.rewardFee)
                    }
                    // The comparison uses compareTo, so scale does not matter: 0.05 + 0.03 = 0.08
                    // returns here, while 0.10 passes because it equals 0.1.
                    if (reward < BigDecimal("0.1")){
                        return
                    }
                    // Two decimals at most, truncated toward negative infinity, with trailing
                    // zeros dropped: 0.129 shows as "0.12" and 1.50 as "1.5".
                    val df = DecimalFormat("0.##")
                    df.roundingMode = RoundingMode.FLOOR
                    (context as MyProxyRewardActivity).setUnFinishedReward(df.format(reward))
                }
            }

            override fun onServerErrorResponse(errorCode: ErrorCode?) {
                errorCode?.let {
                    Log.e(TAG, it.message)
                }
            }

        }
        // A missing preference is read as an empty string. A null parse result or an empty
        // proxyCode skips the request, and openId is passed exactly as parsed.
        val agentInfo = RpApplication.getPreferences().getString(AppKeys.proxyInfoKey(), "").fromJson(HongbaoProxyInfoDTO::class.java)
        if (!TextUtils.isEmpty(agentInfo?.proxyCode)) {
            UserModule.getInstance().getYourProxyUnFinishedRewardList(listener, agentInfo?.openId)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_unfinished_proxy_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view already exists at this point in the lifecycle, so the list view can be looked
        // up once the reply arrives.
        getYourProxyReward()
    }
}
