/*
 * Shared click listener whose onClick does nothing, for buttons that need no action.
 */
package com.ixmefen.yuyinhongbaotools.view.activity

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }

}
