/*
 * One base screen serves six guide pages. Each subclass passes only a string resource. onCreate
 * puts that text into the shared guide layout and wires a back button that finishes. Adding a
 * guide takes a new subclass with its string and an entry in the manifest.
 */
package com.ixmefen.yuyinhongbaotools.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixmefen.yuyinhongbaotools.R

/**
 * A guide page of one setting in QQ or WeChat: its guide text and a back.
 */
abstract class SettingGuideActivity(private val guideText: Int) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_guide)
        // setText with an Int looks up a string resource, so guideText must be a string id.
        findViewById<TextView>(R.id.guide_text).setText(guideText)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
    }
}

class QQNotifySettingActivity : SettingGuideActivity(R.string.guide_qq_notify)

class QQNewMsgSettingActivity : SettingGuideActivity(R.string.guide_qq_new_msg)

class QQGroupSettingActivity : SettingGuideActivity(R.string.guide_qq_group)

class WeChatNotifySettingActivity : SettingGuideActivity(R.string.guide_wechat_notify)

class WeChatNewMsgSettingActivity : SettingGuideActivity(R.string.guide_wechat_new_msg)

class WeChatGroupSettingActivity : SettingGuideActivity(R.string.guide_wechat_group)
