/*
 * Click listener that starts sign-in through PayManager, given to the payment screen's sign-in
 * dialog.
 */
package com.ixmefen.yuyinhongbaotools.view.activity

import android.view.View
import util.PayManager

object WechatLoginClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        PayManager.getInstance().login()
    }

}
