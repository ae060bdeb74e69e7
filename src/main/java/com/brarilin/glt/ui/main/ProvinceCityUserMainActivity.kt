/*
 * Hosts the statistics screen for provincial and city users: two web-backed StatisticsFragment
 * pages in a ViewPager, with a custom tab strip that follows the selected page. On creation it
 * logs into the calling and meeting services using credentials from UserInfoSp. On destruction it
 * logs out and destroys their shared instances. A one-shot GPS request fills a location array kept
 * in the companion object, and the event-report handler in EventBusImpl reads that array when it
 * builds a report. EventBusImpl is registered in onCreate and unregistered in onDestroy, so its
 * handlers run only while the activity is alive.
 */
package com.brarilin.glt.ui.main

import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.brarilin.glt.CustomUtils
import com.brarilin.glt.R
import com.brarilin.glt.base.BaseActivity
import com.brarilin.glt.base.BaseApplication
import com.brarilin.glt.common.ChannelHelper
import com.brarilin.glt.common.VersionUpdate
import com.brarilin.glt.common.sharePreference.UserInfoSp
import com.brarilin.glt.db.entity.PatrolTask
import com.brarilin.glt.eventbus.AddEventTypeAttachmentEvent
import com.brarilin.glt.eventbus.UploadTaskCompleteEvent
import com.brarilin.glt.network.bean.login.LoginData
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity
import com.brarilin.glt.service.GPSDataService
import com.brarilin.glt.service.UploadTaskService
import com.brarilin.glt.trtccalling.model.TRTCCalling
import com.brarilin.glt.trtccalling.model.TRTCCallingDelegate
import com.brarilin.glt.trtccalling.model.impl.TRTCCallingImpl
import com.brarilin.glt.trtccalling.model.impl.TRTCIncomingCallDelegateImpl
import com.brarilin.glt.trtcmeeting.model.TRTCMeeting
import com.brarilin.glt.trtcmeeting.model.TRTCMeetingCallback
import com.brarilin.glt.ui.event.LogoutEvent
import com.brarilin.glt.ui.me.MeActivity
import com.brarilin.glt.ui.patrol.forestCampTask.presenter.EventReportPresenter
import com.brarilin.glt.ui.statistics.StatisticsFragment
import com.brarilin.glt.util.ClickableUtils
import com.brarilin.glt.util.LogUtils
import com.brarilin.glt.util.StatusBarColorUtils
import com.brarilin.glt.util.toast.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 省、市级用户主页：统计页面分两个标签页显示
 */
class ProvinceCityUserMainActivity : BaseActivity(), GPSDataService.GPSInfoCallback {

    /**
     * The view fields stay null until initView looks them up, which is why the listeners use safe
     * calls.
     */
    private var viewPager: ViewPager? = null
    private var adapter: PagesAdapter? = null
    private var tab0TextView: TextView? = null
    private var tab1TextView: TextView? = null
    private var tab0SelectedView: View? = null
    private var tab1SelectedView: View? = null

    /**
     * The activity passes itself as the callback, so onResult receives the location requested by
     * getCurrentLocation in initView.
     */
    private val gpsDataService: GPSDataService = GPSDataService(this)
    /**
     * Events are received by this helper object rather than by the activity. It keeps a reference
     * back so its handlers can finish the activity or run code on its UI thread.
     */
    private val eventBusImpl = EventBusImpl(this)
    /**
     * Main-looper handler used only for the delayed reset of the double-back-to-exit flag.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private lateinit var mTRTCCalling: TRTCCalling//腾讯云IM
    private lateinit var mTRTCCallingDelegate: TRTCCallingDelegate
    private lateinit var mTrtcMeeting: TRTCMeeting//IM会议

    override fun getLayoutId(): Int {
        return R.layout.activity_province_city_user_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarColorUtils.darkenStatusBar(this, R.color.color_049c53)
        eventBusImpl.register()
        //登录腾讯云IM
        mTRTCCalling = TRTCCallingImpl.sharedInstance(BaseApplication.getApplication())
        mTRTCCallingDelegate = TRTCIncomingCallDelegateImpl()
        mTRTCCalling.addDelegate(mTRTCCallingDelegate)
        var keySdkappid = UserInfoSp.getInstance().keySdkappid
        var keyUserid = UserInfoSp.getInstance().keyUserid
        // A missing user id or signature becomes "0", which leads to the warning toast below
        // instead of a login attempt.
        if (keyUserid == null){
            keyUserid = "0"
        }
        var keyUsersig = UserInfoSp.getInstance().keyUsersig
        if (keyUsersig == null){
            keyUsersig = "0"
        }

        if (keyUserid == "0" || keyUsersig == "0") {
            ToastUtils.show("无法登录IM使用实时音视频通话，请联系管理员！")
        }else{
            // Even with real credentials, login also needs a non-zero app id and a non-empty id
            // and signature; otherwise nothing happens and no message is shown.
            if(keySdkappid!=0 &&keyUserid!=""&&keyUsersig!=""){
                mTRTCCalling.login(keySdkappid, keyUserid, keyUsersig, object : TRTCCalling.ActionCallBack {
                    override fun onError(code: Int, msg: String) {
                        ToastUtils.show("发生错误[" + code + "]:" + msg)
                    }

                    override fun onSuccess() {
                        Log.d("LoginIM", "Login IM Success")
                    }
                })
            }
        }
        //登录腾讯云IM会议
        mTrtcMeeting = TRTCMeeting.sharedInstance(BaseApplication.getApplication())
        // Unlike the calling login above, this check does not look for the "0" placeholder, so
        // placeholder credentials are still sent to the meeting login.
        if(keySdkappid!=0 &&keyUserid!=""&&keyUsersig!=""){
            mTrtcMeeting.login(keySdkappid,keyUserid,keyUsersig,object :
                TRTCMeetingCallback.ActionCallback{
                override fun onCallback(code: Int, msg: String?) {
                    // Only a zero code is logged; any other code passes without a message.
                    if (code == 0) {
                        Log.e("LoginTrtcMeeting","Login TRTC Meeting Success")
                    }
                }

            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        gpsDataService.destroy()
        eventBusImpl.unRegister()
        //退出IM
        mTRTCCalling.removeDelegate(mTRTCCallingDelegate)
        val keySdkappid  =UserInfoSp.getInstance().getKeySdkappid();
        val  keyUserid = UserInfoSp.getInstance().getKeyUserid();
        val  keyUsersig = UserInfoSp.getInstance().getKeyUsersig();
        // Both logouts are skipped under the same condition, but the destroy calls after this
        // block run in every case.
        if(keySdkappid!=0 &&keyUserid!=""&&keyUsersig!="") {
            mTRTCCalling.logout(object :TRTCCalling.ActionCallBack{
                override fun onError(code: Int, msg: String?) {
                    ToastUtils.show("发生错误[" + code + "]:" + msg);
                }

                override fun onSuccess() {
                    Log.d("LogoutIM","Logout IM Success");
                }
            });
            //退出IM会议
            mTrtcMeeting.logout(object :TRTCMeetingCallback.ActionCallback{
                override fun onCallback(code: Int, msg: String?) {
                    if (code == 0) {
                        Log.e("LogoutTrtcMeeting","Logout TRTC Meeting Success")
                    }
                }

            })
        }
        //摧毁实例
        mTRTCCalling.destroy();
        TRTCCallingImpl.destroySharedInstance();
        TRTCMeeting.destroySharedInstance()
    }

    /**
     * Builds the statistics page URL for one tab. Organization code 03001 maps to style 1, 03002
     * to style 0, and any other code to 2. For example, user level 2, code 03001 and tab 0 give
     * "h5/provincial/patrolandStatisticsPage.html?UserLevel=2&uiStyleType=1&tab=0" after the
     * ChannelHelper base URL. The result then goes through CustomUtils.urlAddParams before
     * reaching the fragment.
     */
    private fun newFragment(tabToShow: Int): StatisticsFragment {
        val loginData = LoginData.getLoginData()
        var uiStyleType = 0
        when (loginData.orgnaizationCode) {
            "03001" -> {
                uiStyleType = 1
            }
            "03002" -> {
                uiStyleType = 0
            }
            else -> {
                uiStyleType = 2
            }
        }
        val ph =
            "patrolandStatisticsPage.html?UserLevel=" + loginData.userLevel + "&uiStyleType=" + uiStyleType + "&tab=" + tabToShow
        val urlPath = ChannelHelper.getUrl() + "h5/provincial/$ph"
        LogUtils.i(urlPath)
        return StatisticsFragment.getInstance(
            CustomUtils.urlAddParams(
                applicationContext,
                urlPath
            )
        )
    }

    override fun initView() {
        tab0TextView = findViewById(R.id.tab_0_text_view)
        tab1TextView = findViewById(R.id.tab_1_text_view)
        tab0SelectedView = findViewById(R.id.tab_0_selected_view)
        tab1SelectedView = findViewById(R.id.tab_1_selected_view)
        viewPager = findViewById(R.id.view_pager)
        // Fragments are added patrol first, then event, so adapter positions match TAB_PATROL and
        // TAB_EVENT, and the page listener can compare positions with those constants.
        adapter = PagesAdapter()
        adapter!!.addFragment(newFragment(TAB_PATROL))
        adapter!!.addFragment(newFragment(TAB_EVENT))
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            // Swapping the underline visibility and the bold weight keeps the tab strip in step
            // with swipes as well as taps, since tab taps also go through setCurrentItem.
            override fun onPageSelected(i: Int) {
                if (i == TAB_PATROL) {
                    tab1SelectedView?.visibility = View.INVISIBLE
                    tab0SelectedView?.visibility = View.VISIBLE
                    tab0TextView?.setTypeface(null, Typeface.BOLD)
                    tab1TextView?.setTypeface(null, Typeface.NORMAL)
                } else if (i == TAB_EVENT) {
                    tab1SelectedView?.visibility = View.VISIBLE
                    tab0SelectedView?.visibility = View.INVISIBLE
                    tab1TextView?.setTypeface(null, Typeface.BOLD)
                    tab0TextView?.setTypeface(null, Typeface.NORMAL)
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        findViewById<View>(R.id.iv_me).setOnClickListener {
            // Taps are ignored whenever ClickableUtils.clickable returns false.
            if (!ClickableUtils.clickable()) return@setOnClickListener
            val me = Intent(this@ProvinceCityUserMainActivity, MeActivity::class.java)
            startActivity(me)
        }
        findViewById<View>(R.id.tab_0)
            .setOnClickListener { viewPager?.setCurrentItem(TAB_PATROL, true) }
        findViewById<View>(R.id.tab_1)
            .setOnClickListener { viewPager?.setCurrentItem(TAB_EVENT, true) }
        // Starts the one-shot location lookup answered in onResult, then the version check.
        gpsDataService.getCurrentLocation()
        VersionUpdate(this, true).checkUpdateVersion()
    }

    /**
     * Set by the first back press and cleared 2000 ms later by the handler; a second press while
     * it is still true finishes the activity.
     */
    private var isQuit = false
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isQuit) {
                isQuit = true
                ToastUtils.show("再按一次返回键退出程序")
                handler.postDelayed({
                    isQuit = false
                }, 2 * 1000.toLong())
            } else {
                handler.removeCallbacks(null)
                finish()
            }
        }
        // Returns false for every key, including back, after the handling above.
        return false
    }

    /**
     * Stores latitude at index 0 and longitude at index 1. A null location leaves the earlier
     * values, which start at 0.0, unchanged. The service is destroyed either way, so only one
     * result is ever used.
     */
    override fun onResult(service: GPSDataService?, second: Int, location: Location?) {
        if (location != null) {
            locations[0] = location.latitude
            locations[1] = location.longitude
        }
        service?.destroy()
    }

    inner class PagesAdapter
        : FragmentPagerAdapter(supportFragmentManager) {

        // Holds fragments in insertion order. getItem indexes this list directly, so a position
        // outside the added range throws.
        private val fragments: MutableList<Fragment> = ArrayList()

        fun addFragment(fragment: Fragment) {
            fragments.add(fragment)
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Wraps the EventBus subscriptions. register must come before any event can be delivered, and
     * unRegister pairs with it in onDestroy.
     */
    class EventBusImpl(
        private val activity: ProvinceCityUserMainActivity
    ) {
        fun register() {
            EventBus.getDefault().register(this)
        }

        fun unRegister() {
            EventBus.getDefault().unregister(this)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventUploading(event: UploadTaskCompleteEvent) {
            // Only uploads whose source is 2 show the success toast; all others are ignored here.
            if (event.from == 2) activity.runOnUiThread {
                ToastUtils.show("事件上报成功")
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventLogout(event: LogoutEvent) {
            activity.finish()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventAddEventTypeAttachment(event: AddEventTypeAttachmentEvent) {
            // Only attachment events from source 2 are handled, and the event is also dropped when
            // ClickableUtils.clickable returns false.
            if (event.from != 2) return
            if (!ClickableUtils.clickable()) return
            EventReportPresenter(2, object :
                EventReportPresenter.ReportTransaction {
                override fun begin(eventEntity: PatrolEventEntity) {}
                // Returns the shared companion array, so the report carries the last GPS fix, or
                // zeros if none has arrived.
                override fun getLocation(): DoubleArray {
                    return locations
                }

                // Reports created here have no task and start from a new empty entity, whatever
                // uuid is passed in.
                override fun getTask(): PatrolTask? {
                    return null
                }

                override fun getEventEntity(uuid: String): PatrolEventEntity {
                    return PatrolEventEntity()
                }

                override fun complete() {
                    activity.runOnUiThread {
                        ToastUtils.show("提交成功，已切换到后台上报")
                    }
                    // When reporting completes, the upload is handed to UploadTaskService with
                    // extras marking a report without a task from source 2.
                    val intent = Intent(
                        BaseApplication.getApplication(),
                        UploadTaskService::class.java
                    )
                    intent.putExtra(
                        "GLT_EXTRA_REPORT_WITHOUT_TASK",
                        true
                    )
                    intent.putExtra(
                        "GLT_EXTRA_REPORT_FROM", 2
                    )
                    UploadTaskService.startUploadService(intent)
                }
            })
                .report(event)
        }
    }

    companion object {
        private const val TAB_PATROL = 0
        private const val TAB_EVENT = 1
        /**
         * Shared by all instances of the activity and outlives any one of them; written by
         * onResult and read by the report transaction.
         */
        private val locations = DoubleArray(2)
    }


}
