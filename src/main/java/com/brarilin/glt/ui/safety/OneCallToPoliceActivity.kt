/*
 * Emergency-call screen that shows the user's current address and offers a button that opens the
 * dialer with 110 filled in. A GPSDataService is created in onCreate and asked for the current
 * location. Its onResult callback reverse-geocodes the coordinates through GeoDecoder and hands
 * the result to a main-looper Handler, which writes formatted_address into the location TextView.
 * The service is destroyed once a result arrives, and again in onDestroy, where pending handler
 * messages are also dropped.
 */
package com.brarilin.glt.ui.safety

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.brarilin.glt.R
import com.brarilin.glt.service.GPSDataService
import com.brarilin.glt.util.ClickableUtils
import com.brarilin.glt.util.GeoDecoder
import com.brarilin.glt.util.StatusBarColorUtils
import com.brarilin.glt.util.StatusBarUtils

// 一键报警
class OneCallToPoliceActivity : AppCompatActivity(), GPSDataService.GPSInfoCallback {
    private var gpsDataService: GPSDataService? = null
    private var tvLocation: TextView? = null
    /**
     * The handler is bound to the main looper, so the TextView is only touched on the UI thread
     * whatever thread onResult runs on.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val obj = msg?.obj
            // A null decode result leaves the previous text in place.
            if (obj != null) {
                tvLocation?.text = (obj as GeoDecoder.DecodeResult).formatted_address
            }
        }
    }

    override fun onResult(
        service: GPSDataService?,
        second: Int,
        location: Location?
    ) {
        // 地理位置信息
        location?.let {
            val decoderResult =
                GeoDecoder.getDecoderResult(it.longitude, it.latitude)
            // 向主线程发送消息
            val message: Message = handler.obtainMessage()
            message.obj = decoderResult
            message.sendToTarget()
        }
        service?.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarColorUtils.darkenStatusBar(this, R.color.white)
        StatusBarUtils.setStatusBarDarkFontMode(this)
        setContentView(R.layout.activity_one_call_to_police)
        tvLocation = findViewById<TextView>(R.id.tv_geo_location)
        //立即拨打
        findViewById<View>(R.id.iv_call_police_now).setOnClickListener {
            // The dialer opens only when ClickableUtils.clickable() returns true. ACTION_DIAL just
            // pre-fills the number, so the user still has to start the call.
            if (ClickableUtils.clickable()) {
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                intent.data = Uri.parse("tel:110")
                startActivity(intent)
            }
        }
        //返回
        findViewById<View>(R.id.ic_back).setOnClickListener { finish() }

        /**
         * 展示当前经纬度地址
         */
        gpsDataService = GPSDataService(this)
        gpsDataService?.getCurrentLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all messages stops a late decode result from reaching the TextView after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
        if (gpsDataService != null) {
            gpsDataService!!.destroy()
        }
    }
}
