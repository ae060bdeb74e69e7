/*
 * Runs the supervisor home screen: on create it logs the stored user into the calling and meeting
 * singletons, and on destroy it logs out and destroys them. A tab pair switches between two
 * statistics web fragments, and menu taps open the profile, event report and record screens. A GPS
 * lookup starts in initView, and its result goes into a static latitude/longitude pair. The
 * event-report button and the attachment report presenter read that pair when no live fix is
 * present. The nested EventBusImpl lives from onCreate to onDestroy. It finishes the activity on
 * logout, prunes upload tasks with no patrol task on a background thread, and then starts
 * UploadTaskService from the UI thread.
 */
package com.brarilin.glt.ui.main

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brarilin.glt.CustomUtils
import com.brarilin.glt.R
import com.brarilin.glt.base.BaseActivity
import com.brarilin.glt.base.BaseApplication
import com.brarilin.glt.common.ChannelHelper
import com.brarilin.glt.common.VersionUpdate
import com.brarilin.glt.common.sharePreference.UserInfoSp
import com.brarilin.glt.db.DBHelper
import com.brarilin.glt.db.entity.PatrolTask
import com.brarilin.glt.eventbus.AddEventTypeAttachmentEvent
import com.brarilin.glt.eventbus.UploadTaskCompleteEvent
import com.brarilin.glt.eventbus.UploadTaskCountRefreshEvent
import com.brarilin.glt.network.bean.login.LoginData
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity
import com.brarilin.glt.service.GPSDataService
import com.brarilin.glt.service.NetworkChangeReceiver
import com.brarilin.glt.service.UploadTaskService
import com.brarilin.glt.trtccalling.model.TRTCCalling
import com.brarilin.glt.trtccalling.model.TRTCCallingDelegate
import com.brarilin.glt.trtccalling.model.impl.TRTCCallingImpl
import com.brarilin.glt.trtccalling.model.impl.TRTCIncomingCallDelegateImpl
import com.brarilin.glt.trtcmeeting.model.TRTCMeeting
import com.brarilin.glt.trtcmeeting.model.TRTCMeetingCallback
import com.brarilin.glt.ui.event.EventHandlerActivity
import com.brarilin.glt.ui.event.LogoutEvent
import com.brarilin.glt.ui.me.MeActivity
import com.brarilin.glt.ui.patrol.ReportCache
import com.brarilin.glt.ui.patrol.forestCampTask.presenter.EventReportPresenter
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity
import com.brarilin.glt.ui.statistics.StatisticsFragment
import com.brarilin.glt.ui.web.CustomWebActivity
import com.brarilin.glt.util.ClickableUtils
import com.brarilin.glt.util.LogUtils
import com.brarilin.glt.util.MLog
import com.brarilin.glt.util.NetUtils
import com.brarilin.glt.util.StatusBarColorUtils
import com.brarilin.glt.util.toast.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 监管员主界面
 */
class JianGuanYuanMainActivity : BaseActivity(), GPSDataService.GPSInfoCallback {

    /**
     * Tab indices are also sent as the tab parameter of the statistics page URL built in
     * newFragment.
     */
    companion object {
        private const val TAB_PATROL = 0//森林防火巡查
        private const val TAB_EVENT = 1//事件上报统计

        /**
         * Shared by every instance: index 0 is latitude and index 1 longitude from the last
         * onResult, both 0.0 until a fix arrives; the event report button treats values not above
         * zero as no cache.
         */
        private val locations = DoubleArray(2)
    }

    /**
     * Built with this activity as its GPSInfoCallback, so a fix comes back through onResult;
     * destroyed in onDestroy.
     */
    private val gpsDataService: GPSDataService = GPSDataService(this)

    private var tvEvent: TextView? = null

    /**
     * Subscriber object kept apart from the activity; it holds the activity to finish it and to
     * check isFinishing from a background thread.
     */
    private val eventBusImpl = EventBusImpl(this)

    private var bgImage: ImageView? = null

    /**
     * Tracks the visible tab so a tap on the tab already shown does not rerun showFragment.
     */
    private var currentTabIndex = 0
    private var btnShowPatrolFragment: TextView? = null
    /**
     * Created lazily the first time its tab is shown, then only hidden and shown, so its page is
     * not reloaded on each switch.
     */
    private var patrolTaskStatisticFragment: StatisticsFragment? = null
    private var btnShowEventFragment: TextView? = null
    private var eventStatisticFragment: StatisticsFragment? = null

    /**
     * 模块划分
     */
    private lateinit var loginData: LoginData

    /**
     * Armed by the first back press and cleared by a runnable 2000 ms later; a second press while
     * armed finishes the activity.
     */
    private var isQuit = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     *  TRTC
     */
    private var mTRTCCalling: TRTCCalling? = null
    private var mTRTCCallingDelegate: TRTCCallingDelegate? = null

    //视频会议
    private var mTrtcMeeting: TRTCMeeting? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarColorUtils.darkenStatusBar(this, R.color.color_049c53)

        // Registered here and unregistered in onDestroy, so the subscribers receive events for the
        // whole activity lifetime.
        eventBusImpl.register()
        NetworkChangeReceiver.register(this)

        // 资源预加载
        ReportCache.prepare()

        /**
         * TRTC
         */
        mTRTCCalling = TRTCCallingImpl.sharedInstance(BaseApplication.getApplication())
        // The delegate is kept in a field because onDestroy must pass the same instance to
        // removeDelegate.
        mTRTCCallingDelegate = TRTCIncomingCallDelegateImpl()
        mTRTCCalling!!.addDelegate(mTRTCCallingDelegate)

        // The app id is used as read; only the user id and signature get a null check.
        val mSdkAppId = UserInfoSp.getInstance().keySdkappid
        var mUserId = UserInfoSp.getInstance().keyUserid
        var mUserSig = UserInfoSp.getInstance().keyUsersig
        // Null is mapped to "0" so the test below treats a missing value and "0" alike and shows
        // the toast instead of logging in.
        if (mUserId == null) mUserId = "0"
        if (mUserSig == null) mUserSig = "0"
        if (mUserId == "0" || mUserSig == "0") {
            ToastUtils.show("无法登录IM使用实时音视频通话，请联系管理员！")
        } else {
            // Login also needs a nonzero app id and non-empty strings; an app id of 0 skips IM
            // login with no toast at all.
            if (mSdkAppId != 0 && mUserId != "" && mUserSig != "") {
                //登陆IM
                mTRTCCalling!!.login(mSdkAppId, mUserId, mUserSig, object : TRTCCalling.ActionCallBack {
                    override fun onError(code: Int, msg: String?) {
                        ToastUtils.show("发生错误[$code]:$msg")
                    }
                    override fun onSuccess() {
                        Log.d("LoginIM", "Login IM Success")
                    }
                })
            }
        }

        /**
         * LoginTrtcMeeting
         */
        mTrtcMeeting = TRTCMeeting.sharedInstance(BaseApplication.getApplication())

        // Meeting login reuses the mapped values but skips the "0" test, so user id "0" with a
        // nonzero app id still attempts a meeting login.
        if (mSdkAppId != 0 && mUserId != "" && mUserSig != "") {
            //登陆TRTC
            mTrtcMeeting!!.login(mSdkAppId, mUserId, mUserSig, object : TRTCMeetingCallback.ActionCallback {
                override fun onCallback(code: Int, msg: String?) {
                    // Only result code 0 is logged; every other code is dropped without notice.
                    if (code == 0) {
                        Log.e("LoginTrtcMeeting", "Login TRTC Meeting Success")
                    }
                }
            })
        }
    }

    /**
     * Tears down in reverse of onCreate: GPS, event bus and network receiver first, then the call
     * delegate, the logouts and the two shared instances.
     */
    override fun onDestroy() {
        super.onDestroy()
        gpsDataService.destroy()
        eventBusImpl.unRegister()
        NetworkChangeReceiver.unRegister()

        /*************************************************TRTC*****************************************************/
        /**登出IM账号 */
        mTRTCCalling!!.removeDelegate(mTRTCCallingDelegate)
        // Credentials are read again from UserInfoSp rather than kept from onCreate; the same
        // nonzero and non-empty test gates both logouts.
        val mSdkAppId = UserInfoSp.getInstance().keySdkappid
        val mUserId: String = UserInfoSp.getInstance().keyUserid
        val mUserSig: String = UserInfoSp.getInstance().keyUsersig
        if (mSdkAppId != 0 && mUserId != "" && mUserSig != "") {
            //登出IM
            mTRTCCalling!!.logout(object : TRTCCalling.ActionCallBack {
                override fun onError(code: Int, msg: String?) {
                    ToastUtils.show("发生错误[$code]:$msg")
                }
                override fun onSuccess() {
                    Log.d("LogoutIM", "Logout IM Success")
                }
            })

            // 注销账号
            mTrtcMeeting!!.logout(object : TRTCMeetingCallback.ActionCallback {
                override fun onCallback(code: Int, msg: String?) {
                    if (code == 0) {
                        Log.e("LogoutTrtcMeeting", "Logout TRTC Meeting Success")
                    }
                }
            })
        }

        // These three calls run whether or not any login happened, releasing the shared instances
        // obtained in onCreate.
        mTRTCCalling!!.destroy() //销毁监听
        TRTCCallingImpl.destroySharedInstance() //销毁单例
        TRTCMeeting.destroySharedInstance() // 销毁单例
    }

    /**
     * Records the tab and repaints the header, then in one transaction hides the other tab's
     * fragment and either adds this tab's fragment to R.id.container on first use or shows the
     * existing one. An index other than the two tabs still sets currentTabIndex but commits
     * nothing. commitNowAllowingStateLoss applies the change at once, even after state was saved.
     */
    private fun showFragment(tabToShow: Int) {
        currentTabIndex = tabToShow

        updateBGImage(tabToShow)

        // isAdd is decided before the fragment is created, because after creation the field is no
        // longer null and add versus show could not be told apart.
        var isAdd = false
        var fragmentToShow: Fragment? = null
        var otherFragment: Fragment? = null
        when (tabToShow) {
            TAB_PATROL -> {
                otherFragment = eventStatisticFragment
                isAdd = (patrolTaskStatisticFragment == null)
                if (isAdd) {
                    patrolTaskStatisticFragment = newFragment(tabToShow)
                }
                fragmentToShow = patrolTaskStatisticFragment
            }
            TAB_EVENT -> {
                otherFragment = patrolTaskStatisticFragment
                isAdd = (eventStatisticFragment == null)
                if (isAdd) {
                    eventStatisticFragment = newFragment(tabToShow)
                }
                fragmentToShow = eventStatisticFragment
            }
            else -> {
            }
        }

        fragmentToShow?.let {
            val transaction = supportFragmentManager.beginTransaction()
            // The other fragment is null while its tab has never been opened, so there is nothing
            // to hide.
            if (otherFragment != null) {
                transaction.hide(otherFragment)
            }
            if (isAdd) {
                transaction.add(R.id.container, it)
            } else {
                transaction.show(it)
            }
            transaction.commitNowAllowingStateLoss()
        }

    }

    /**
     * Builds the statistics page URL from the channel base URL, the user's level, a style number
     * and the tab index, then passes it through CustomUtils.urlAddParams. Example: orgCode "03002"
     * and tab 1 give
     * h5/provincial/patrolandStatisticsPage.html?UserLevel=<level>&uiStyleType=0&tab=1. loginData
     * must already be set, which initView does before its first showFragment call.
     */
    private fun newFragment(tabToShow: Int): StatisticsFragment {
        // 按组织代码区分统计页面样式：03001 样式1，03002 样式0，其他样式2

        val user = loginData
        val orgCode = user.orgnaizationCode

        // 2 is the fallback, which also covers a null orgCode because null never equals either
        // string.
        var uiStyleType = 2
        if (orgCode == "03001") {
            uiStyleType = 1
        } else if (orgCode == "03002") {
            uiStyleType = 0
        }
        val path =
            "patrolandStatisticsPage.html?UserLevel=" + user.userLevel + "&uiStyleType=" + uiStyleType + "&tab=" + tabToShow
        val urlStr =
            ChannelHelper.getUrl() + "h5/provincial/" + path
        LogUtils.i(urlStr)
        return StatisticsFragment.getInstance(
            CustomUtils.urlAddParams(
                applicationContext,
                urlStr
            )
        )
    }

    /**
     * The chosen tab gets white text and the other gets color_202020, and the header background
     * swaps between bg_group_1 and bg_group_2. Each view is null-checked, so calls made before
     * initView has looked them up change nothing.
     */
    private fun updateBGImage(tabToShow: Int) {
        //切换Tab 图片更换
        when (tabToShow) {
            TAB_PATROL -> {
                bgImage?.let {
                    it.setBackgroundResource(R.drawable.bg_group_1)
                }

                btnShowPatrolFragment?.let {
                    it.setTextColor(applicationContext.resources.getColor(R.color.white))
                }

                btnShowEventFragment?.let {
                    it.setTextColor(applicationContext.resources.getColor(R.color.color_202020))
                }
            }
            TAB_EVENT -> {
                bgImage?.let {
                    it.setBackgroundResource(R.drawable.bg_group_2)
                }

                btnShowPatrolFragment?.let {
                    it.setTextColor(applicationContext.resources.getColor(R.color.color_202020))
                }

                btnShowEventFragment?.let {
                    it.setTextColor(applicationContext.resources.getColor(R.color.white))
                }
            }
            else -> {
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_jian_guan_yuan_main
    }

    /**
     * Loads the login data first because newFragment reads it. Then it relabels the first menu
     * item for organization codes starting with "02003" or "01003", shows the patrol tab, wires
     * the tab and menu taps, and finally starts a location lookup and a version check.
     */
    override fun initView() {
        tvEvent = findViewById(R.id.tv_event)

        loginData = LoginData.getLoginData()

        val user = loginData
        val orgCode = user.orgnaizationCode
        // With a null orgCode the menu keeps its layout text and icon.
        if (orgCode != null) {
            val isNewsOrg = orgCode.startsWith("02003") || orgCode.startsWith("01003")
            if (isNewsOrg) {
                tvEvent?.let {
                    it.setText(R.string.news)
                }
                val iv = findViewById<ImageView>(R.id.iv_0)
                iv.setImageResource(R.drawable.icon_menu_news)
            }
        }


        //默认显示森林防火
        showFragment(0)

        bgImage = findViewById(R.id.iv_check_state)

        btnShowPatrolFragment = findViewById(R.id.btn_tab_l)
        btnShowEventFragment = findViewById(R.id.btn_tab_r)

        btnShowPatrolFragment?.let {
            it.setOnClickListener {
                // Taps are dropped whenever ClickableUtils.clickable() returns false; the same
                // gate guards every listener below.
                if (ClickableUtils.clickable()) {
                    if (currentTabIndex != TAB_PATROL) {
                        showFragment(TAB_PATROL)
                    }
                }
            }
        }

        btnShowEventFragment?.let {
            it.setOnClickListener {
                if (ClickableUtils.clickable()) {
                    if (currentTabIndex != TAB_EVENT) {
                        showFragment(TAB_EVENT)
                    }
                }
            }
        }

        //个人中心
        findViewById<View>(R.id.iv_me).setOnClickListener {
            if (!ClickableUtils.clickable()) {
                return@setOnClickListener
            }

            startActivity(Intent(this, MeActivity::class.java))
        }

        // 事件上报
        findViewById<View>(R.id.item_event_report).setOnClickListener {
            // The same organization-code test as above picks the route: matching codes open the H5
            // list page in CustomWebActivity, and all others go to event type selection with
            // coordinates.
            if (!ClickableUtils.clickable()) return@setOnClickListener

            val user = loginData
            val orgCode = user.orgnaizationCode
            val isNewsOrg =
                orgCode != null && (orgCode.startsWith("02003") || orgCode.startsWith("01003"))
            if (isNewsOrg) {
                // 这些组织打开 H5 列表页
                val intent = Intent(
                    applicationContext,
                    CustomWebActivity::class.java
                )
                intent.putExtra(
                    "url",
                    CustomUtils.urlAddParams(
                        applicationContext,
                        ChannelHelper.getUrl() + "h5/jxzxlist.html"
                    )
                )
                startActivity(intent)
            } else {
                // bestLocation may be null, and then both coordinates become 0.0.
                val location = gpsDataService.bestLocation

                var latitude = location?.latitude ?: 0.0
                var longitude = location?.longitude ?: 0.0

                // 没有当前定位时使用缓存的定位
                if (latitude == 0.0 && longitude == 0.0 && locations[0] > 0 && locations[1] > 0) {
                    // Reached only when both live values are exactly 0.0 and both cached values
                    // are above zero. For example, no live fix with a cache of 30.5, 120.1 passes
                    // 30.5 and 120.1; a cache still at 0.0 leaves 0.0, 0.0.
                    latitude =
                        locations[0]
                    longitude =
                        locations[1]
                }
                // Argument order is longitude before latitude.
                SelectEventTypeActivity.start(
                    this@JianGuanYuanMainActivity,
                    2,
                    longitude,
                    latitude,
                    null
                )
            }
        }

        //上报记录
        findViewById<View>(R.id.item_patrol_record).setOnClickListener {
            if (!ClickableUtils.clickable()) {
                return@setOnClickListener
            }

            // Records need the network, so without one only a toast is shown.
            if (NetUtils.canNetworking(BaseApplication.getApplication())) {
                EventHandlerActivity.start(this@JianGuanYuanMainActivity)
            } else {
                ToastUtils.show(R.string.no_network)
            }
        }

        // locate
        gpsDataService.getCurrentLocation()

        // check-update
        VersionUpdate(this, true).checkUpdateVersion()
    }

    /**
     * The first back press arms isQuit, shows a toast and schedules a reset 2000 ms later; a
     * second press inside that window logs an exit report and finishes. The method returns false
     * for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isQuit) {
                isQuit = true
                ToastUtils.show("再按一次返回键退出程序")

                val runnable = Runnable { this.isQuit = false }
                handler.postDelayed(runnable, 2000)
            } else {
                MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, "[JGY] Exit app normally.")

                handler.removeCallbacks(null)
                finish()
            }
        }
        return false
    }

    /**
     * Copies the fix into the shared pair, then destroys the service, so each lookup writes the
     * cache at most once; a null location keeps earlier cached values.
     */
    override fun onResult(service: GPSDataService?, second: Int, location: Location?) {
        location?.let {
            locations[0] = it.latitude
            locations[1] = it.longitude
        }
        service?.destroy()
    }

    /**
     * Each handler is a separate EventBus subscription with its own delivery thread.
     */
    class EventBusImpl(private val activity: JianGuanYuanMainActivity) {

        fun register() {
            EventBus.getDefault().register(this)
        }

        fun unRegister() {
            EventBus.getDefault().unregister(this)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventLogout(event: LogoutEvent) {
            // Logout elsewhere closes this screen.
            activity.finish()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventUploading(event: UploadTaskCompleteEvent) {
            // A completed upload reposts a count refresh, so the pruning handler below runs again
            // on a background thread.
            EventBus.getDefault().post(UploadTaskCountRefreshEvent())
        }

        // 更新任务上报进度
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onEventUploading(event: UploadTaskCountRefreshEvent) {
            // Runs on an EventBus background thread, so these database reads stay off the main
            // thread. Each upload task whose taskId has no patrol task is deleted from the table
            // and the list, lowering the count; for example, 5 tasks with 2 orphans leave 3.
            val tasks =
                DBHelper.getInstance().uploadDao.uploadTasks

            var uploadCount = 0
            if (tasks != null) {

                uploadCount = tasks.size
                // 清理没有对应巡查任务的上报任务
                val iterator = tasks.iterator()
                while (iterator.hasNext()) {
                    val uploadTask = iterator.next()
                    val task = DBHelper.getInstance().patrolRecordDao.getPatrolTask(
                        uploadTask.taskId
                    )

                    if (task == null) {
                        // 清理
                        DBHelper.getInstance().uploadDao.deleteUploadTask(uploadTask.taskId)
                        // 从列表中删除
                        iterator.remove()
                        // 待上报记录数量-1
                        uploadCount--
                    }
                }
            }

            // Checked after pruning, so orphans are still removed even when the screen is closing.
            if (activity.isFinishing) {
                // 页面失效，避免上报线程执行
                return
            }

            // 更新上报进度
            val finalUploadCount = uploadCount
            // The service starts only when at least one task remains and the network is usable; a
            // firstLaunch event also adds GLT_EXTRA_EXCEPTION_OVER.
            activity.runOnUiThread {
                if (finalUploadCount > 0 && NetUtils.canNetworking(
                        BaseApplication.getApplication()
                    )
                ) {
                    // 上报
                    val intent = Intent(
                        BaseApplication.getApplication(),
                        UploadTaskService::class.java
                    )
                    intent.putExtra("GLT_EXTRA_UPLOAD_TASKS", true)
                    if (event.firstLaunch) {
                        intent.putExtra("GLT_EXTRA_EXCEPTION_OVER", true)
                    }

                    UploadTaskService.startUploadService(intent)
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventAddEventTypeAttachment(event: AddEventTypeAttachmentEvent) {
            // Only events with from equal to 2 are handled; any other value is ignored.
            if (event.from == 2) {
                if (!ClickableUtils.clickable()) {
                    return
                }

                // 前台上报
                EventReportPresenter(
                    2,
                    object : EventReportPresenter.ReportTransaction {

                        // Returns a fresh empty entity for any uuid and no task, so the report is
                        // not tied to a patrol task. The location is the shared pair, which is
                        // still 0.0, 0.0 if no fix has arrived.
                        override fun getEventEntity(uuid: String): PatrolEventEntity {
                            return PatrolEventEntity()
                        }

                        override fun getTask(): PatrolTask? {
                            return null
                        }

                        override fun getLocation(): DoubleArray {
                            return locations
                        }

                        override fun begin(eventEntity: PatrolEventEntity) {
                            // do nothing
                        }

                        // The toast goes through runOnUiThread, then the upload service starts
                        // with flags for a report without a task and origin 2.
                        override fun complete() {

                            activity.runOnUiThread { ToastUtils.show("提交成功，已切换到后台上报") }
                            // reporting
                            val intent =
                                Intent(
                                    BaseApplication.getApplication(),
                                    UploadTaskService::class.java
                                )
                            intent.putExtra(
                                "GLT_EXTRA_REPORT_WITHOUT_TASK",
                                true
                            )
                            intent.putExtra(
                                "GLT_EXTRA_REPORT_FROM",
                                2
                            )
                            UploadTaskService.startUploadService(intent)
                        }

                    }).report(event)
            }
        }

    }


}
