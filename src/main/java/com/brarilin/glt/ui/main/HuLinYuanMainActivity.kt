/*
 * Runs the main patroller screen. It registers for network changes and event bus messages, and
 * logs the calling and meeting services in with credentials stored in UserInfoSp. It shows a month
 * calendar that is marked with missed and completed patrol days; each month's data is fetched over
 * HTTP and kept in dataCache. Buttons open event reporting, patrol records and patrol start. GPS
 * fixes go into the shared locations array, which event reports fall back on. EventBusImpl counts
 * pending upload rows, hides or shows the upload tip and starts UploadTaskService. onDestroy
 * undoes registration, login and the shared calling and meeting instances, in that order.
 */
package com.brarilin.glt.ui.main

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.brarilin.glt.R
import com.brarilin.glt.base.BaseActivity
import com.brarilin.glt.base.BaseApplication
import com.brarilin.glt.cache.PreCachesManager
import com.brarilin.glt.common.VersionUpdate
import com.brarilin.glt.common.sharePreference.UserInfoSp
import com.brarilin.glt.db.DBHelper
import com.brarilin.glt.db.entity.PatrolTask
import com.brarilin.glt.db.entity.UploadTask
import com.brarilin.glt.eventbus.AddEventTypeAttachmentEvent
import com.brarilin.glt.eventbus.StartNewIntentServiceEvent
import com.brarilin.glt.eventbus.UploadRecordErrorEvent
import com.brarilin.glt.eventbus.UploadTaskCompleteEvent
import com.brarilin.glt.eventbus.UploadTaskCountRefreshEvent
import com.brarilin.glt.network.HttpService
import com.brarilin.glt.network.bean.patrol.PatrolDayEntity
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
import com.brarilin.glt.ui.main.decorator.CompletedPatrolDecorator
import com.brarilin.glt.ui.main.decorator.LostPatrolDecorator
import com.brarilin.glt.ui.main.decorator.TodayDecorator
import com.brarilin.glt.ui.me.MeActivity
import com.brarilin.glt.ui.patrol.PatrolTaskActivity
import com.brarilin.glt.ui.patrol.ReportCache
import com.brarilin.glt.ui.patrol.UploadPatrolEvent
import com.brarilin.glt.ui.patrol.forestCampTask.presenter.EventReportPresenter
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity
import com.brarilin.glt.util.ClickableUtils
import com.brarilin.glt.util.GPSHelper
import com.brarilin.glt.util.MLog
import com.brarilin.glt.util.NetUtils
import com.brarilin.glt.util.NotificationUtil
import com.brarilin.glt.util.SharedPreferenceUtil
import com.brarilin.glt.util.StatusBarColorUtils
import com.brarilin.glt.util.toast.ToastUtils
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener

import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity passes itself as the GPS callback, so a location fix from gpsDataService arrives in
 * onResult.
 */
class HuLinYuanMainActivity : BaseActivity(), GPSDataService.GPSInfoCallback {

    /**
     * Built with this activity as its GPSInfoCallback. It is queried directly for the best
     * location when an event is reported.
     */
    private val gpsDataService = GPSDataService(this)
    /**
     * Event bus subscriber object kept apart from the activity. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private val eventBusImpl = EventBusImpl(this)
    /**
     * True for 2000 ms after a first back press; a second press in that window finishes the
     * activity.
     */
    private var isQuit = false
    private var tvTotalPatrolCount: TextView? = null
    var calendarView: MaterialCalendarView? = null
    private var tvUploadTipsView: TextView? = null
    /**
     * Patrol month data keyed by "year-month" with an unpadded month, so month 3 of year Y is
     * stored under "Y-3". An entry is written only when a fetch returns a non-null body.
     */
    val dataCache = HashMap<String, PatrolDayEntity>()
    val todayDecorator = TodayDecorator()
    /**
     * Created lazily the first time a month has completed days. After that the same instance is
     * reused and only its list, year and month change.
     */
    var mCompletedPatrolDecorator:CompletedPatrolDecorator? = null
    var mLostPatrolDecorator:LostPatrolDecorator? = null
    /**
     * Main-looper handler, used only to reset isQuit after the back-press delay.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays false until the first GPS check, so the first onResume always checks whether GPS is
     * on.
     */
    private var isFirstGPSChecked = false
    private var btnStartPatrol :View?=null
    // Tencent Cloud IM/TRTC SDK
    private var mTRTCCalling: TRTCCalling? = null
    private var mTRTCCallingDelegate: TRTCCallingDelegate? = null
    private var mTrtcMeeting: TRTCMeeting? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_patroller_main
    }

    /**
     * Teardown order matters. The delegate is removed before logout, logout happens before
     * destroy, and the shared instances are released last so no callback reaches a finished
     * screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        gpsDataService.destroy()
        eventBusImpl.unRegister()
        NetworkChangeReceiver.unRegister()

        // Detaches the delegate that was added in onCreate.
        mTRTCCalling!!.removeDelegate(mTRTCCallingDelegate)

        val sdkappid: Int = UserInfoSp.getInstance().keySdkappid
        val userid: String = UserInfoSp.getInstance().keyUserid
        val usersig: String = UserInfoSp.getInstance().keyUsersig
        // Logout runs only when all three stored credentials are non-zero and non-empty.
        if (sdkappid != 0 && userid != "" && usersig != "") {
            mTRTCCalling!!.logout(object : TRTCCalling.ActionCallBack{
                override fun onError(errCode: Int, errMsg: String?) {
                    ToastUtils.show("发生错误[" + errCode + "]:" + errMsg)
                }

                override fun onSuccess() {
                    Log.d("LogoutIM", "Logout IM Success")
                }

            })
            mTrtcMeeting!!.logout( object : TRTCMeetingCallback.ActionCallback {
                override fun onCallback(code: Int, msg: String?) {
                    if (code == 0) {
                        Log.e("LogoutTrtcMeeting", "Logout TRTC Meeting Success")
                    }
                }
            })
        }
        // Destroys the calling object, then releases the shared calling and meeting singletons so
        // the next sharedInstance call builds fresh ones.
        mTRTCCalling!!.destroy()
        TRTCCallingImpl.destroySharedInstance()
        TRTCMeeting.destroySharedInstance()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkChangeReceiver.register(this)
        StatusBarColorUtils.darkenStatusBar(this, R.color.color_049c53)

        // Registered early, before any async work starts, so upload and logout events posted
        // during startup reach this screen.
        eventBusImpl.register()

        ReportCache.prepare()
        PreCachesManager.preCache()

        // 检查版本更新
        VersionUpdate(this, true).checkUpdateVersion()
        
        // 初始化trtc calling service并监听
        mTRTCCalling = TRTCCallingImpl.sharedInstance(BaseApplication.getApplication())
        mTRTCCallingDelegate = TRTCIncomingCallDelegateImpl()

        // The incoming-call delegate is attached before login, so calls that arrive right after
        // login are handled.
        mTRTCCalling!!.addDelegate(mTRTCCallingDelegate)

        val sdkappid: Int = UserInfoSp.getInstance().keySdkappid
        // A null stored user id or signature becomes "0". That value then triggers the warning
        // toast below, and the calling login is skipped.
        var userid: String? = UserInfoSp.getInstance().keyUserid
        if (userid == null) {
            userid = "0"
        }
        var usersig: String? = UserInfoSp.getInstance().keyUsersig
        if (usersig == null) {
            usersig = "0"
        }

        if (userid == "0" || usersig == "0") {
            ToastUtils.show("无法登录IM使用实时音视频通话，请联系管理员！")
        } else {
            // Even with neither value "0", the calling login still needs a non-zero app id and
            // non-empty strings.
            if (sdkappid != 0 && userid != "" && usersig != "") {
                mTRTCCalling!!.login(sdkappid, userid, usersig, object : TRTCCalling.ActionCallBack{
                    override fun onError(errCode: Int, errMsg: String?) {
                        ToastUtils.show("发生错误[" + errCode + "]:" + errMsg)
                    }

                    override fun onSuccess() {
                        Log.d("LoginIM", "Login IM Success")
                    }

                })
            }
        }

        mTrtcMeeting = TRTCMeeting.sharedInstance(BaseApplication.getApplication())
        // The meeting login tests only for a non-zero app id and non-empty strings, not for the
        // "0" value, so it runs independently of the calling login branch above.
        if (sdkappid != 0 && userid != "" && usersig != "") {
            mTrtcMeeting!!.login(sdkappid, userid, usersig, object : TRTCMeetingCallback.ActionCallback {
                override fun onCallback(code: Int, msg: String?) {
                    if (code == 0) {
                        Log.e("LoginTrtcMeeting", "Login TRTC Meeting Success")
                    }
                }
            })
        }

    }

    /**
     * A missing GPS provider only opens the location settings screen. It does not stop the flow,
     * so the step after it still runs.
     */
    private fun startPatrol() {
        if (!GPSHelper.isOpen(this)) {
            ToastUtils.show("系统检测到未开启GPS定位服务")
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            startActivity(intent)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the helper receives a callback that opens PatrolTaskActivity
            // along with the start button. On older versions nothing is launched here.
            NotificationUtil.OpenNotificationSetting(BaseApplication.getApplication(), {
                startActivity(Intent(this, PatrolTaskActivity::class.java))
            },btnStartPatrol)
        }
    }

    override fun initView() {
        tvTotalPatrolCount = findViewById(R.id.tv_total_count)
        tvUploadTipsView = findViewById(R.id.tv_uploading_info)
        btnStartPatrol = findViewById(R.id.item_start_patrol)
        findViewById<View>(R.id.iv_me).setOnClickListener {
            if (!ClickableUtils.clickable()) {
                return@setOnClickListener
            }
            startActivity(Intent(this@HuLinYuanMainActivity, MeActivity::class.java))
        }

        findViewById<View>(R.id.item_event_report).setOnClickListener {
            if (!ClickableUtils.clickable()) {
                return@setOnClickListener
            }
            // The location comes from the GPS service first. A null best location yields 0.0 for
            // both coordinates.
            val bestLocation = gpsDataService.getBestLocation()
            var latitude = bestLocation?.latitude ?: 0.0
            var longitude = bestLocation?.longitude ?: 0.0
            // Falls back to the shared array only when both live coordinates are 0.0 and both
            // cached ones are positive. For example, a null best location with a cached fix of
            // 30.5 and 120.1 reports 30.5 and 120.1.
            if (latitude == 0.0 && longitude == 0.0 && locations[0] > 0.0 && locations[1] > 0.0) {
                latitude = locations[0]
                longitude = locations[1]
            }
            // Source code 2 marks the report as coming from this screen. The same code is filtered
            // for in onEventAddEventTypeAttachment. Longitude is passed before latitude.
            SelectEventTypeActivity.start(this, 2, longitude, latitude, null)
        }
        findViewById<View>(R.id.item_patrol_record).setOnClickListener {
            if (!ClickableUtils.clickable()) {
                return@setOnClickListener
            }
            if (NetUtils.canNetworking(BaseApplication.getApplication())) {
                EventHandlerActivity.start(this)
            } else {
                ToastUtils.show(R.string.no_network)
            }
        }
        btnStartPatrol?.setOnClickListener {
            // Uses a 3000 ms click guard, which is longer than the other buttons use, so repeated
            // taps cannot start several patrols.
            if (!ClickableUtils.clickable(3000)) {
                return@setOnClickListener
            }
            MLog.report(MLog.LogType.TYPE_PATROL, "Click start to patrol at time " + Date().toLocaleString())
            startPatrol()
        }

        tvUploadTipsView?.setOnClickListener {
            if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
                ToastUtils.show(R.string.no_network)
                return@setOnClickListener
            }
            ToastUtils.show("记录上传中...")
            // The tip is disabled while an upload runs. It is enabled again only when
            // onEventUploading finds pending tasks and there is no network.
            tvUploadTipsView?.isEnabled = false
            UploadTaskService.startUploadService(Intent(
                    BaseApplication.getApplication(),
                    UploadTaskService::class.java
            ).apply { putExtra("GLT_EXTRA_UPLOAD_TASKS", true) })
        }

        calendarView = findViewById(R.id.calendarView)
        calendarView?.run {

            state().edit()
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit()
            // The code adds 1 to day.month, treating it as zero-based, so a month value of 0 is
            // shown as "1月".
            setTitleFormatter { day -> day.year.toString() + "年" + (day.month + 1) + "月" }
            addDecorators(todayDecorator)
        }

        // 选择的日期区間不能大于当前最大日期
        val currentLocDate = Calendar.getInstance()
        // Captured once when the view is built. A month change after midnight on the last day of a
        // month still compares against the month the screen opened in.
        val currentYear = currentLocDate.get(Calendar.YEAR)
        val currentMonth = currentLocDate.get(Calendar.MONTH) + 1

        calendarView?.setOnMonthChangedListener(object : OnMonthChangedListener {
            override fun onMonthChanged(widget: MaterialCalendarView?, date: CalendarDay?) {
                // Reloads only for months up to the current one. If the current month is 5, paging
                // to month 6 of the same year does nothing, while month 4 triggers a non-forced
                // load.
                if (date != null && (date.year < currentYear || date.year == currentYear && date.month + 1 <= currentMonth)) {
                    initData(true,false)
                }
            }
        })

        // Shows a count of 0 until the first fetch supplies the real total.
        tvTotalPatrolCount?.text = resources.getString(R.string.patrol_total_count, "0")

        if (GPSHelper.isOpen(this)) {
            // Asks for a fix only if GPS is already on. The result arrives later in onResult.
            gpsDataService.getCurrentLocation()
        }
    }

    /**
     * isNeedShowToast controls only the offline toast. isFresh skips the cache and forces a
     * network fetch. With no network the method returns before paging is disabled, so paging stays
     * enabled.
     */
    fun initData(isNeedShowToast: Boolean,isFresh:Boolean) {
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            if (isNeedShowToast) {
                ToastUtils.show(R.string.no_network)
            }
            return
        }
        // Paging is locked during the load so the viewed month cannot change under the request.
        // onPostExecute always unlocks it, even on failure.
        calendarView?.setPagingEnabled(false)
        val selectedDate = calendarView?.currentDate
        val todayDate = Calendar.getInstance()
        val currentYear = todayDate.get(Calendar.YEAR)
        val currentMonth = todayDate.get(Calendar.MONTH) + 1
        val currentDay = todayDate.get(Calendar.DATE)
        // Falls back to today's year and month when the calendar has no current date. The month is
        // shifted to one-based so it matches the server key.
        val year = selectedDate?.year ?: currentYear
        val month = selectedDate?.month?.plus(1) ?: currentMonth
        val date = "$year-$month"
        // Days after today are not scanned for the current month. Other months scan up to 31, and
        // keys the server does not return are skipped.
        val lastDay = if (year == currentYear && month == currentMonth) currentDay else 31
        object : AsyncTask<Void?, Void?, PatrolDayEntity?>() {
            override fun doInBackground(vararg params: Void?):PatrolDayEntity? {
                // A cached entry is returned without a network call only for non-forced loads.
                if (!isFresh&&dataCache.containsKey(date)) {
                    val patrolDayEntity = dataCache[date]
                    return patrolDayEntity
                } else {
                    val dataMap: HashMap<String, String> = HashMap()
                    dataMap["month"] = date
                    val call = HttpService.getInstance().getPatrolDayData(dataMap)
                    try {
                        // A blocking call is acceptable here because it runs on the background
                        // thread. Any failure yields null, which leaves the counter and the marks
                        // unchanged.
                        val body = call.execute().body()
                        return body
                    } catch (t: Throwable) {
                       return null
                    }
                }
            }

            override fun onPostExecute(result: PatrolDayEntity?) {
                super.onPostExecute(result)
                result?.let {
                    dataCache[date] = it
                }
                result?.Data?.run {
                    tvTotalPatrolCount?.text = getString(R.string.patrol_total_count, "$total")
                    tvTotalPatrolCount?.visibility = View.VISIBLE
                    result?.Data?.result?.let {
                        var noDates:ArrayList<Int>? = null
                        var yesDates:ArrayList<Int>?= null
                        for (i in 1..lastDay) {
                            // Day keys are zero-padded to two digits, so day 7 is looked up as
                            // "07".
                            val day = if (i<10) "0$i" else "$i"
                            it[day]?.run {
                                // A negative value marks a missed day, a positive value a
                                // completed day, and 0 adds no mark. Today is never marked as
                                // missed, because it may still be patrolled.
                                if (this < 0) {
                                    if (currentYear != year || currentMonth != month || currentDay != i) {
                                        if (noDates == null){
                                            noDates = ArrayList<Int>()
                                        }
                                        noDates?.add(i)
                                    }
                                } else if (this > 0) {
                                    if (yesDates == null){
                                        yesDates = ArrayList<Int>()
                                    }
                                    yesDates?.add(i)
                                }
                            }
                        }
                        // The missed-day decorator is added to the calendar only once. Later loads
                        // replace its list and its target year and month.
                        noDates?.let {
                            if (mLostPatrolDecorator == null) {
                                mLostPatrolDecorator = LostPatrolDecorator()
                                calendarView?.addDecorator(mLostPatrolDecorator)
                            }
                            mLostPatrolDecorator?.run {
                                // Sends the list built above rather than the lambda parameter,
                                // which refers to the same list.
                                setNoList(noDates)
                                setDecorateYear(year)
                                setDecorateMonth(month)
                            }
                        }
                        yesDates?.let {
                            if (mCompletedPatrolDecorator == null) {
                                mCompletedPatrolDecorator = CompletedPatrolDecorator()
                                calendarView?.addDecorator(mCompletedPatrolDecorator)
                            }
                            mCompletedPatrolDecorator?.run {
                                setYesList(yesDates)
                                setDecorateYear(year)
                                setDecorateMonth(month)
                            }
                        }

                        // When any day is marked and a different month is shown, the today marker
                        // is removed.
                        if ((noDates != null && !noDates!!.isEmpty()) || (yesDates != null && !yesDates!!.isEmpty())) {
                            if (calendarView != null && (currentYear != year || currentMonth != month)) {
                                calendarView?.removeDecorator(todayDecorator)
                            }
                        } else {
                            // With no marks at all, the today marker is removed and added again,
                            // so exactly one copy stays attached.
                            calendarView?.run {
                                removeDecorator(todayDecorator)
                                addDecorator(todayDecorator)
                            }
                        }
                        // Makes the calendar redraw with the updated decorator lists.
                        calendarView?.invalidateDecorators()
                    }
                }
                calendarView?.setPagingEnabled(true)
            }
        }.execute()
    }

    override fun onResume() {
        super.onResume()
        checkOpenGPS()
        // Runs on every resume, after the GPS check.
        BaseApplication.clearWebCache()
    }

    /**
     * After the first check, later resumes are skipped if less than 30 * 60 * 1000 = 1,800,000 ms
     * have passed since the time stored under ForestManager/WebCacheTime.
     */
    private fun checkOpenGPS() {
        val lastChecked = SharedPreferenceUtil.LoadLongData("ForestManager", "WebCacheTime")
        val currentTime = System.currentTimeMillis()
        if (isFirstGPSChecked && currentTime - lastChecked < 30 * 60 * 1000) {
            return
        }
        isFirstGPSChecked = true
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtils.show("系统检测到未开启GPS定位服务")
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            startActivity(intent)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isQuit) {
                isQuit = true
                ToastUtils.show("再按一次返回键退出程序")
                // Posts a reset so that the two presses must fall within 2000 ms.
                handler.postDelayed({ isQuit = false }, 2000)
            } else {
                MLog.report(MLog.LogType.TYPE_LIFE_CYCLE, "[HLY] Exit app normally.")
                handler.removeCallbacks(null)
                finish() //直接关闭软件
            }
        }
        // Returns false for every key, including back presses, so the key is not marked as
        // consumed here.
        return false
    }

    /**
     * Stores the latest fix in the shared array, latitude at index 0 and longitude at index 1. It
     * then destroys the reporting service, so each getCurrentLocation call delivers at most one
     * fix here.
     */
    override fun onResult(src: GPSDataService?, time: Int, location: Location?) {
        if (location != null) {
            locations[0] = location.latitude
            locations[1] = location.longitude
        }
        src?.destroy()
    }

    /**
     * Keeps a strong reference to the activity. It must be unregistered, as onDestroy does, so the
     * bus does not keep delivering to a finished screen.
     */
    class EventBusImpl(private val activity: HuLinYuanMainActivity) {

        fun register() {
            EventBus.getDefault().register(this)
        }

        fun unRegister() {
            EventBus.getDefault().unregister(this)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventLogout(event: LogoutEvent) {
            activity.finish()
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventUploadFail(event: UploadRecordErrorEvent) {
            if (!TextUtils.isEmpty(event.error)) {
                ToastUtils.show(event.error)
            }

        }

        /**
         * The elvis expression reloads with forced freshness and a toast only when the event
         * carries no patrol task. An event with a task is ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventUpdate(event: UploadPatrolEvent) {

            event.patrolTask ?: activity.initData(isNeedShowToast = true,isFresh = true)
        }

        /**
         * Runs on a background thread because it reads and deletes database rows. UI work is
         * posted to the main thread afterwards.
         */
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        fun onEventUploading(event: UploadTaskCountRefreshEvent) {

            val uploadTasks = DBHelper.getInstance().uploadDao.uploadTasks
            // Upload rows whose patrol task no longer exists are deleted from the database and
            // removed from the list. For example, 3 rows with one missing task leave a count of 2.
            var totalTaskCount = uploadTasks?.size ?: 0
            if (uploadTasks?.isNotEmpty() == true) {
                val iterator = uploadTasks.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    val patrolTasks = DBHelper.getInstance().patrolRecordDao.getPatrolTask(next.taskId)
                    if (patrolTasks == null) {
                        DBHelper.getInstance().uploadDao.deleteUploadTask(next.taskId)
                        iterator.remove()
                        totalTaskCount--
                    }
                }
            }
            // Skipped while the activity is finishing, so no view updates or uploads start during
            // teardown.
            if (!activity.isFinishing) {
                activity.runOnUiThread {
                    // Forces a fresh month reload without a toast, since an upload may have
                    // changed the patrol totals.
                    activity.initData(false,true)
                    if (totalTaskCount == 0) {
                        activity.tvUploadTipsView?.visibility = View.GONE
                    } else {
                        activity.tvUploadTipsView?.text = "$totalTaskCount" + "次巡护记录待上传"
                        activity.tvUploadTipsView?.visibility = View.VISIBLE
                        // The tip is made clickable first, then disabled again and an upload
                        // started when a network is available. Offline, it stays enabled so the
                        // user can retry by tapping it.
                        activity.tvUploadTipsView?.isEnabled = true
                        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
                            activity.tvUploadTipsView?.isEnabled = false
                            UploadTaskService.startUploadService(Intent(
                                    BaseApplication.getApplication(),
                                    UploadTaskService::class.java
                            ).apply {
                                putExtra("GLT_EXTRA_UPLOAD_TASKS", true)
                                // An extra flag is added only when the refresh event reports a
                                // first launch.
                                if (event.firstLaunch) {
                                    putExtra("GLT_EXTRA_EXCEPTION_OVER", true)
                                }
                            })
                        }
                    }
                }
            }
        }

        /**
         * Delivered on the poster's thread, so the database writes run there and the toast is
         * posted to the UI thread.
         */
        @Subscribe(threadMode = ThreadMode.POSTING)
        fun onEventService(event: StartNewIntentServiceEvent) {
            if (!activity.isFinishing && event.task != null) {
                // 先删除数据库中的数据，再创建加入数据库
                DBHelper.getInstance().uploadDao.deleteUploadTask(event.task.taskId)

                // Deleting first and then inserting keeps one upload row per task id, even if the
                // same task ends twice.
                val task = UploadTask()
                task.taskId = event.task.taskId
                DBHelper.getInstance().uploadDao.addNewUploadTask(task)

                // 刷新待上传数量
                EventBus.getDefault().post(UploadTaskCountRefreshEvent())

                activity.runOnUiThread { ToastUtils.show("巡护结束，已切换到后台进行数据上报") }
            }
        }

        /**
         * Overload chosen by event type. Each completed upload posts a refresh, so the pending
         * count is recomputed by the background handler above.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventUploading(event: UploadTaskCompleteEvent) {
            EventBus.getDefault().post(UploadTaskCountRefreshEvent())
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventAddEventTypeAttachment(event: AddEventTypeAttachmentEvent) {
            // Only attachments from source 2, which this screen uses when it opens event
            // reporting, are handled here. A click guard drops rapid duplicate events.
            if (event.from == 2) {
                if (!ClickableUtils.clickable()) {
                    return
                }
                EventReportPresenter(2, object : EventReportPresenter.ReportTransaction {
                    // Each event key gets a new empty entity, because reports from this screen are
                    // not tied to an existing patrol.
                    override fun getEventEntity(eventKey: String) = PatrolEventEntity()

                    override fun getLocation(): DoubleArray? {
                        // Returns the shared array itself, which holds zeros until the first GPS
                        // fix reaches onResult.
                        return locations
                    }

                    override fun complete() {
                        activity.runOnUiThread { ToastUtils.show("提交成功，已切换到后台上报") }
                        // Upload is started with the without-task flag and source 2, matching
                        // getTask returning null.
                        UploadTaskService.startUploadService(Intent(BaseApplication.getApplication(), UploadTaskService::class.java).also {
                            it.putExtra("GLT_EXTRA_REPORT_WITHOUT_TASK", true)
                            it.putExtra("GLT_EXTRA_REPORT_FROM", 2)
                        })
                    }

                    override fun begin(patrolEventEntity: PatrolEventEntity) {

                    }

                    override fun getTask(): PatrolTask? {
                        return null
                    }
                }).report(event)
            }
        }
    }

    companion object {
        /**
         * Static, so it is shared by every instance and survives recreation of the activity. Index
         * 0 is latitude and index 1 is longitude, and both stay 0.0 until a fix arrives.
         */
        private val locations = DoubleArray(2)
    }
}
