/*
 * Hosts the event page in a CustomWebFragment; getInstance packs the URL and showIn "container"
 * into the arguments for the base class to read.
 */
package com.brarilin.glt.ui.event

import android.os.Bundle
import com.brarilin.glt.ui.web.CustomWebFragment

/**
 * Description: 事件处理界面
 */
class EventHandlerFragment : CustomWebFragment() {

    companion object {

        @JvmStatic
        fun getInstance(url: String): EventHandlerFragment {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("showIn", "container")
            val eventHandlerFragment = EventHandlerFragment()
            eventHandlerFragment.arguments = bundle
            return eventHandlerFragment
        }
    }

    /**
     * Only defers to the base class.
     */
    override fun onPageLoadFinish() {
        super.onPageLoadFinish()
    }
}
