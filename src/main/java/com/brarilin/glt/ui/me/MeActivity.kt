/*
 * Shows the personal "Me" page by hosting a MeFragment built from a page URL, which is the channel
 * base URL plus a fixed page path, passed through CustomUtils.urlAddParams with this activity as
 * context. The back button only finishes the activity.
 */
package com.brarilin.glt.ui.me

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.brarilin.glt.CustomUtils
import com.brarilin.glt.R
import com.brarilin.glt.common.ChannelHelper
import com.brarilin.glt.util.StatusBarColorUtils

/**
 * 个人页 "我的"
 */
class MeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarColorUtils.darkenStatusBar(this, R.color.color_2EA2ED)
        setContentView(R.layout.activity_me)

        findViewById<View>(R.id.imbtnBack).setOnClickListener { finish() }

        val webFramgent = MeFragment.getInstance(
            CustomUtils.urlAddParams(
                this,
                "${ChannelHelper.getUrl()}h5/provincial/huliny.html"
            )
        )
        // replace swaps out whatever fragment is already in the container, so a recreated activity
        // also gets a fresh fragment. The commit runs synchronously and tolerates state loss.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, webFramgent)
            .commitNowAllowingStateLoss()
    }

}
