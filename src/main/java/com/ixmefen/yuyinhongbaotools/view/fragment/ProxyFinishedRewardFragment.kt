/*
 * Loads the finished proxy reward records for the saved proxy account, shows them in the list view
 * and passes their summed amount, as text, to the hosting activity. onActivityCreated starts the
 * request. The callback fills ProxyRecordListView and then calls setFinishedReward, so the host
 * must be a MyProxyRewardActivity or the cast throws. No request is made when the stored proxy
 * info has no proxyCode.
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
 * 已完成代领金额列表碎片
 */
class ProxyFinishedRewardFragment : BaseFragment() {

    val TAG: String = ProxyFinishedRewardFragment::class.java.simpleName

    /**
     * 获取你已完成的代领奖励列表并汇总金额
     */
    fun getYourProxyReward() {
        val listener: PKBaseCallBackListener<List<HongbaoProxyRecordDTO>> = object : PKBaseCallBackListener<List<HongbaoProxyRecordDTO>>() {
            override fun onOKResponse(result: List<HongbaoProxyRecordDTO>?) {
                // A null or empty result, or an answer after the view is gone, leaves both the list
                // and the finished total untouched.
                if (result != null && result.size > 0 && view != null) {
                    requireView().findViewById<ProxyRecordListView>(R.id.my_proxy_list).setPackets(result)
                    // BigDecimal addition is exact, so many small fees add up without
                    // floating-point drift before the single formatting step below.
                    var reward = BigDecimal.ZERO
                    for (element in result) {
                        println("element=$element")
                        reward += BigDecimal(element.rewardFee)
                    }
                    // Keeps at most two decimals, cuts toward negative infinity and drops trailing
                    // zeros: a total of 1.237 shows as "1.23", 2.50 as "2.5" and 3.00 as "3".
                    val df = DecimalFormat("0.##")
                    df.roundingMode = RoundingMode.FLOOR
                    (context as MyProxyRewardActivity).setFinishedReward(df.format(reward))
                }
            }

            override fun onServerErrorResponse(errorCode: ErrorCode?) {
                errorCode?.let {
                    Log.e(TAG, it.message)
                }
            }

        }
        // The proxy info is stored as JSON under proxyInfoKey, and a missing entry is read as an
        // empty string. If parsing gives null or proxyCode is empty, no request is sent and the
        // list stays as the layout left it.
        val agentInfo = RpApplication.getPreferences().getString(AppKeys.proxyInfoKey(), "").fromJson(HongbaoProxyInfoDTO::class.java)
        if (!TextUtils.isEmpty(agentInfo?.proxyCode)) {
            UserModule.getInstance().getYourProxyFinishedRewardList(listener, agentInfo?.openId)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_finished_proxy_list
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view already exists at this point in the lifecycle, so the callback can find the
        // list view when the reply arrives.
        getYourProxyReward()
    }
}
