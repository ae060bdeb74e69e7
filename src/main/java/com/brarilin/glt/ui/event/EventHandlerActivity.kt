/*
 * Shows an H5 event-handling page inside this screen by putting an EventHandlerFragment into the
 * container view during onCreate. The page URL is the channel base URL plus a fixed page path,
 * with parameters added by CustomUtils.urlAddParams. Back-key presses go to the fragment's
 * dealWebBack first, and only fall back to normal activity handling when it returns false.
 */
package com.brarilin.glt.ui.event

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.brarilin.glt.CustomUtils
import com.brarilin.glt.R
import com.brarilin.glt.common.ChannelHelper
import com.brarilin.glt.util.DeviceUtils
import com.brarilin.glt.util.StatusBarColorUtils
import com.brarilin.glt.util.StatusBarUtils

/**
 * Description: 事件处理类
 */
class EventHandlerActivity : AppCompatActivity() {

    private var eventHandlerFragment: EventHandlerFragment? = null

    companion object {
        // 开始事件处理界面
        // @param activity 需要跳转的界面
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EventHandlerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarColorUtils.darkenStatusBar(this, R.color.white)
        StatusBarUtils.setStatusBarDarkFontMode(this)
        setContentView(R.layout.activity_event_handler)

        // 加载 H5 网页
        eventHandlerFragment = EventHandlerFragment.getInstance(CustomUtils.urlAddParams(this, ChannelHelper.getUrl() + "h5/eventHandle.html"))

        //设置状态栏和顶部Div的间距
        val container = findViewById<View>(R.id.container)
        // The cast assumes the container's parent gives it margin layout params; any other kind
        // throws ClassCastException.
        val layoutParams: ViewGroup.MarginLayoutParams = container.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = DeviceUtils.dip2px(10f)
        // The params are assigned back so the new margin takes effect on the next layout pass.
        container.layoutParams = layoutParams

        // Commits synchronously, so the fragment is attached before onCreate returns, even if
        // state was already saved.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, eventHandlerFragment!!)
                .commitNowAllowingStateLoss()
    }

    // 重写系统的返回键监听
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the activity stays open while the page can
        // still go back.
        if (keyCode == KeyEvent.KEYCODE_BACK && eventHandlerFragment != null && eventHandlerFragment!!.dealWebBack()) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
