/*
 * Hosts a web-based patrol map and drives one patrol session from start to finish. When the view
 * is created it configures the WebView, gets one location fix through GPSDataService, and loads
 * the H5 map page (or an offline asset when there is no network). It then inserts a new PatrolTask
 * row on a worker thread and shows PatrollingFragment in the bottom sheet. Stopping runs
 * requestStopPatrol, stop, stopTaskSuccess, searchGeoDecode and close: it marks the row stopped,
 * stores a final GPS point, saves a reverse-geocoded address, posts StartNewIntentServiceEvent and
 * finishes the activity. mPatrolTask and isStopped are shared between the worker thread, location
 * callbacks and the main thread.
 */
package com.brarilin.glt.ui.patrol.MapFragment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.base.BaseFragment;
import com.brarilin.glt.cache.GPSServerCache;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.eventbus.GpsStatusEvent;
import com.brarilin.glt.eventbus.NetworkChangedEvent;
import com.brarilin.glt.eventbus.RefreshVerifyPatrolEvent;
import com.brarilin.glt.eventbus.StartNewIntentServiceEvent;
import com.brarilin.glt.network.bean.patrol.GetMyForestZoneBean;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.network.bean.patrol.PatrolToDoList;
import com.brarilin.glt.network.bean.patrol.PatrollingTasksinif;
import com.brarilin.glt.network.bean.patrol.RecorddetailsBean;
import com.brarilin.glt.network.bean.patrol.ReportPointEntity;
import com.brarilin.glt.network.bean.patrol.StartPatrolBean;
import com.brarilin.glt.others.WebRefreshEvent;
import com.brarilin.glt.service.GPSDataService;
import com.brarilin.glt.ui.patrol.MapFragment.contract.MapFragmentContract;
import com.brarilin.glt.ui.patrol.MapFragment.presenter.MapFragmentPresenter;
import com.brarilin.glt.ui.patrol.PatrollingFragment;
import com.brarilin.glt.ui.patrol.SignalInfoActivity;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskContract;
import com.brarilin.glt.ui.safety.OneCallToPoliceActivity;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.GPSHelper;
import com.brarilin.glt.util.GeoDecoder;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.MulchUtil;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.ThreadUtils;
import com.brarilin.glt.util.Utils;
import com.brarilin.glt.util.toast.ToastUtils;
import com.brarilin.glt.widget.LoadingDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.fenvalio.android.maps.overlay.MarkerOverlay;
import com.fenvalio.android.maps.overlay.PolylineOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapFragment extends BaseFragment implements MapFragmentContract.View, MarkerOverlay.OnMarkerClickListener, ForestCampTaskContract.View {
    /**
     * Name of the notification channel that buildNotification creates on API 26 and above. The
     * channel id itself is the package name.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    @BindView(R.id.web_view)
    public WebView mWebView;
    @BindView(R.id.iv_signal)
    public ImageView iv_signal;
    @BindView(R.id.iv_call_police)
    public View callPolice;

    protected int latitude = -1;
    protected int longitude = -1;
    private PatrollingFragment patrollingFragment;
    /**
     * Filled from the forest-zone response in initDetail and handed to PatrollingFragment when
     * that is created. It is null until that response arrives.
     */
    private ArrayList<PatrolEventEntity> eventList;//事件实体类

    public static MapFragment getInstance() {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    /**
     * Expects coordinates in microdegrees and divides them by 1E6 before calling the page's
     * canvasPoint script, so 39900000 becomes 39.9. Both values must be strictly positive, so
     * zero, southern or western coordinates are ignored. The call is posted so it runs on the
     * WebView's thread.
     */
    public void locateToPosition(final double latitude, final double longitude) {
        if (mWebView == null || !(latitude > 0 && longitude > 0)) return;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.clearCache(true);
                mWebView.loadUrl("javascript:patrolandMapOpt.canvasPoint(" + latitude / 1E6 + "," + longitude / 1E6 + ")"); //调用JavaScript中的定位方法
            }
        });
    }

    /**
     * 跳转设置设备信号
     */
    @OnClick(R.id.iv_signal)
    public void startedPtrol() {
        if (!ClickableUtils.clickable()) return;
        Intent intent4 = new Intent(BaseApplication.getApplication(), SignalInfoActivity.class);
        startActivity(intent4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the @Subscribe handlers below, which all run on the main thread.
        EventBus.getDefault().register(this);
        // presenter is inherited from BaseFragment; requestData and webRefreshEvent cast it to
        // MapFragmentPresenter to reach its requests.
        presenter = new MapFragmentPresenter(this, this);
    }



    /**
     * Fetched lazily on the first API 26+ call and reused afterwards.
     */
    private NotificationManager notificationManager = null;
    /**
     * Makes sure the channel is created only once per fragment instance.
     */
    boolean isCreateChannel = false;
    /**
     * Builds the "running in background" notification. From API 26 a channel must exist and be
     * named in the builder, so one is created first using the package name as its id.
     */
    private Notification buildNotification() {
        Notification.Builder builder = null;
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getContext().getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(BaseApplication.getApplication(), channelId);
        } else {
            builder = new Notification.Builder(BaseApplication.getApplication());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Utils.getAppName(getContext()))
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());
        // Builder.build() exists from API 16. Older platforms fall back to the deprecated
        // getNotification().
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            return builder.getNotification();
        }
        return notification;
    }

    /**
     * Shared progress dialog. initData creates it, and showLoading recreates it if it is null. The
     * success, fail and stop paths dismiss it.
     */
    LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    protected void initView() {
        // Map setup comes first; initData then creates the dialog and sends the first presenter
        // request.
        initWeb();
        initData();
        // The police button is wired here with a listener rather than an @OnClick binding; the
        // handler opens OneCallToPoliceActivity.
        callPolice.setOnClickListener(v -> showCallPoliceConfirmDialog());
    }

    //一键报警
    private void showCallPoliceConfirmDialog() {
        if (!ClickableUtils.clickable()) return;
        Intent intent = new Intent(getActivity(), OneCallToPoliceActivity.class);
        startActivity(intent);
    }

    private void initData() {
        loadingDialog = new LoadingDialog(getActivity());
        requestData();
    }

    /**
     * Shows the dialog only when it is not already visible, so repeated calls never stack dialogs.
     */
    protected void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
        }
    }

    /**
     * With no network the request is skipped entirely and no dialog is shown. Otherwise the login
     * token is the only parameter sent.
     */
    private void requestData() {
        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
            showLoading();
            HashMap<String, String> map = new HashMap<>();
            map.put("Token", CustomUtils.getToken());
            ((MapFragmentPresenter) presenter).getReportTimeSpan(map);
        }
    }

    /**
     * One directory under the app's files dir serves as both the WebView database path and the
     * app-cache path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    /**
     * 增加缓存
     */
    private void enableHTML5AppCache() {
        // The limit is 8 MB (1024 * 1024 * 8 = 8,388,608 bytes). LOAD_NO_CACHE then makes page
        // loads go to the network instead of the cache.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * 初始化加载地图
     */
    private void initWeb() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the map page and for the javascript: URLs sent by
        // locateToPosition.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page may still show HTTP images and media, but no HTTP script runs in it.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        String dir = BaseApplication.getApplication().getFilesDir()
                .getAbsolutePath() + APP_CACAHE_DIRNAME;
        //设置数据库路径
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);

        webSettings.setAppCacheEnabled(true);
        //可以读取文件缓存
        webSettings.setAllowFileAccess(true);
        //增加缓存
        enableHTML5AppCache();
        // Default clients keep link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // Cached files and back history are cleared before the first map load, so it starts from
        // an empty state.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        loadMap();
    }

    /**
     * 断网从连接网状态，重新加载地图
     */
    private void reloadMap() {
        // Rebuilds the map URL from a fresh location fix, like loadMap, but never starts a patrol.
        // It is used when connectivity changes.
        new GPSDataService((gpsDataService, what, bestLocation) -> {
            // The one-shot location service is released as soon as its single result arrives.
            gpsDataService.destroy();
            FragmentActivity activity = getActivity();
            // The fix can arrive after the fragment has left its activity, so nothing is touched
            // then.
            if (activity == null || activity.isFinishing()) return;
            activity.runOnUiThread(() -> {
                if (mWebView == null) return;
                // Network state is re-checked when the fix arrives, not when the request was sent.
                if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
                    mWebView.loadUrl("file:///android_asset/offlinepage.html");
                } else {
                    String baseUrl = ChannelHelper.getUrl();
                    if (bestLocation != null) {
                        double latitude = bestLocation.getLatitude();
                        double longitude = bestLocation.getLongitude();
                        // Longitude goes in "lon" and latitude in "lan". For example, 116.4 and
                        // 39.9 give "lon=116.4&lan=39.9" appended after showLayer=2, and the whole
                        // URL then passes through CustomUtils.urlAddParams.
                        String params = "lon=" + longitude + "&lan=" + latitude;
                        mWebView.loadUrl(CustomUtils.urlAddParams(BaseApplication.getApplication(), baseUrl + "h5/patrolandMap.html?showResponsibilityArea=true&type=2&maptype=1&showLayer=2&" + params));
                    } else{
                        mWebView.loadUrl(CustomUtils.urlAddParams(BaseApplication.getApplication(), baseUrl + "h5/patrolandMap.html?showResponsibilityArea=true&type=2&maptype=1&showLayer=2"));
                    }
                }
            });
        }).getCurrentLocation();
    }

    /**
     * 加载地图
     */
    private void loadMap() {
        // Loads the map the same way reloadMap does, then starts the patrol from the same
        // UI-thread runnable.
        new GPSDataService((gpsDataService, what, bestLocation) -> {
            gpsDataService.destroy();
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) return;
            activity.runOnUiThread(() -> {
                if (mWebView == null) return;
                if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
                    mWebView.loadUrl("file:///android_asset/offlinepage.html");
                } else {
                    String baseUrl = ChannelHelper.getUrl();
                    if (bestLocation != null) {
                        double latitude = bestLocation.getLatitude();
                        double longitude = bestLocation.getLongitude();
                        String params = "lon=" + longitude + "&lan=" + latitude;
                        mWebView.loadUrl(CustomUtils.urlAddParams(BaseApplication.getApplication(), baseUrl + "h5/patrolandMap.html?showResponsibilityArea=true&type=2&maptype=1&showLayer=2&" + params));
                    } else{
                        mWebView.loadUrl(CustomUtils.urlAddParams(BaseApplication.getApplication(), baseUrl + "h5/patrolandMap.html?showResponsibilityArea=true&type=2&maptype=1&showLayer=2"));
                    }
                }
                // Runs whether the online page or the offline page was loaded. It is skipped only
                // when the activity is gone or the WebView is null.
                startPatrol();
            });
        }).getCurrentLocation();
    }

    /**
     * 开始巡护
     */
    private void startPatrol() {
        //判断GPS是否正常启动
        if (!GPSHelper.isOpen(getActivity())) {
            ToastUtils.show("系统检测到未开启GPS定位服务");
            Intent intent2 = new Intent();
            intent2.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent2);
        }
        requestStartPatrol();
    }
    /**
     * Main-thread handler for results from the worker thread. onDestroy clears its queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first stop call; every later call to stop returns at once.
     */
    private volatile boolean isStopped = false;
    /**
     * Written on the worker thread and read on the main thread and in location callbacks, hence
     * volatile.
     */
    private volatile PatrolTask mPatrolTask;
    /**
     * The check before and inside the worker task keeps a second call from inserting a second row
     * once a task exists.
     */
    private void requestStartPatrol() {
        if (mPatrolTask != null) {
            return;
        }
        ThreadUtils.executeSingleTask(() -> {
           if (mPatrolTask != null) {
               return;
           }
            PatrolTask patrolTask = new PatrolTask();
            patrolTask.guid = UUID.randomUUID().toString();
            // A positive row count means the insert succeeded. Zero or less shows the data-error
            // toast and leaves mPatrolTask null.
            long rows = DBHelper.getInstance().addNewPatrolTask(patrolTask);
            MLog.report(MLog.LogType.TYPE_PATROL, "Insert a new patrol record into DB." +
                            "Effect rows:" + rows + ",guid:" + patrolTask.guid);
            if (rows > 0) {
                //query again
                mPatrolTask = DBHelper.getInstance().getPatrolRecordDao().getCurrentTask(patrolTask.guid);
                if (mPatrolTask == null) {
                    LogUtils.e("UploadService", "开始巡护时遇到了开启任务失败");
                    // If the re-read finds nothing, the in-memory task is used so the patrol UI
                    // still opens.
                    mPatrolTask = patrolTask;
                }
                // Dialog and fragment work must run on the main thread, and only while the
                // activity is alive.
                mHandler.post(() -> {
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showPatrollingFragment(mPatrolTask);
                });
            } else {
                mHandler.post(() -> ToastUtils.show("数据操作异常"));
            }
        });
    }

    /**
     * Uses the cached location when there is one; otherwise it asks for a single fix. If no fix is
     * found, stop still runs with a null location after a toast.
     */
    public void requestStopPatrol(GPSServerCache gpsServerCache, boolean toReportRecord) {
        Location currentLocation = gpsServerCache.getCurrentLocation();
        MLog.report(MLog.LogType.TYPE_PATROL, "requestStopPatrol() called! currentLocation is:" + currentLocation);
        if (currentLocation == null) {
            new GPSDataService((gpsDataService, what, bestLocation) -> {
                gpsDataService.destroy();
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(() -> {
                    if (bestLocation == null) {
                        ToastUtils.show("无法获取当前位置，请检查是否开启GPS位置信息");
                    }
                    stop(bestLocation, toReportRecord);
                });
            }).getCurrentLocation();
        } else {
            stop(currentLocation, toReportRecord);
        }
    }

    /**
     * Persists the end of the patrol and then runs the shutdown sequence. Because of isStopped,
     * the database writes happen only for the first call.
     */
    private void stop(Location location, boolean toReportRecord) {
        if (isStopped) {
            MLog.report(MLog.LogType.TYPE_PATROL, "stop() ignore.Already stopped.");
            return;
        }
        isStopped = true;
        // Accuracy is in metres and stays 0 when there is no location. The cast below truncates
        // it, so 12.7 is stored as 12.
        float accuracy = 0;
        if (location != null) {
            accuracy = location.getAccuracy();
        }
        PatrolTask mPatrolTask = this.mPatrolTask;
        if (mPatrolTask != null) {
            mPatrolTask.stopped = 1;
            if (location != null) {
                // Degrees are stored as microdegrees, so 39.912345 becomes 39912345.0.
                mPatrolTask.taskStopLatitude = location.getLatitude() * 1E6;
                mPatrolTask.taskStopLongitude = location.getLongitude() * 1E6;
            }
            mPatrolTask.taskTimeEnd = System.currentTimeMillis();
            mPatrolTask.taskStopAccuracy = (int) accuracy;
            // The literal 1 is the stopped flag passed along with the end position, time and
            // accuracy, and the row is matched by taskId.
            DBHelper.getInstance().getPatrolRecordDao().stopTask(
                    mPatrolTask.taskStopLatitude,
                    mPatrolTask.taskStopLongitude,
                    mPatrolTask.taskTimeEnd,
                    mPatrolTask.taskStopAccuracy,
                    1, mPatrolTask.taskId);
            // A final track point is added only when the stop latitude is positive, which happens
            // only after a real fix north of the equator.
            if (mPatrolTask.taskStopLatitude > 0) {
                GpsData gpsData = new GpsData();
                gpsData.setTimeStamp(System.currentTimeMillis());
                gpsData.setTaskId(mPatrolTask.taskId);
                gpsData.setAccuracy((int) accuracy);
                gpsData.setLatitude(mPatrolTask.taskStopLatitude);
                gpsData.setLongitude(mPatrolTask.taskStopLongitude);
                DBHelper.getInstance().getGpsDataDao().insertGpsData(gpsData);
            }
        } else {
            MLog.report(MLog.LogType.TYPE_PATROL, "stop() fail.patrolTask is null.");
        }
        // Runs even when no task exists, so the UI still reaches close().
        stopTaskSuccess(toReportRecord);
    }

    /***************************************************************************
     * 初始化网络请求回调
     **************************************************************************/


    @Override
    public void patrolListSuccess(PatrolToDoList patrolToDoList) {
        loadingDialog.dismiss();
        // The in-progress task list from the response is passed to MulchUtil.centerPositioning
        // with the WebView to centre the map.
        List<PatrollingTasksinif> data = patrolToDoList.getData().patrollingTasks;
        MulchUtil.centerPositioning(mWebView, data);
    }

    @Override
    public void patrolListFail(String error) {
        loadingDialog.dismiss();
    }

    @Override
    public void getMyForestZoneSuccess(GetMyForestZoneBean.GetMyForestZoneData getMyForestZoneData) {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (getMyForestZoneData != null)
            initDetail(getMyForestZoneData);

    }

    /**
     * Keeps the events for a PatrollingFragment that is created later. If one already exists, it
     * gets the events through RefreshVerifyPatrolEvent instead.
     */
    private void initDetail(GetMyForestZoneBean.GetMyForestZoneData data) {
        eventList = data.EventInfos;
        if (patrollingFragment != null)
            EventBus.getDefault().post(new RefreshVerifyPatrolEvent(data.EventInfos));//初始化请求成功调用刷新方法
    }

    @Override
    public void refreshEvent(List<PatrolEventEntity> EventInfos) {
        // Lets the presenter push updated events to the same subscribers that initDetail notifies.
        EventBus.getDefault().post(new RefreshVerifyPatrolEvent(EventInfos));//初始化请求成功调用刷新方法
    }

    @Override
    public void startTaskSuccess(StartPatrolBean.StartPatrolData data) {
    }

    @Override
    public void getTaskDetailsSuccess(RecorddetailsBean.Data data) {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void reportPositionSuccess(ReportPointEntity reportPointEntity) {
    }

    @Override
    public void getReportTimeSpan(int during, double tolerance, double maxTolerance) {

    }


    /**
     * Creates the bottom-sheet fragment only once. commitAllowingStateLoss is used because this
     * runs from a posted runnable that may execute after the activity saved its state.
     */
    private void showPatrollingFragment(final PatrolTask patrolTask) {
        if (patrollingFragment == null) {
            patrollingFragment = PatrollingFragment.getInstance(null, eventList, patrolTask);
            getChildFragmentManager().beginTransaction().replace(R.id.map_bottom_sheet, patrollingFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Dismisses the dialog, tells the patrol panel to stop, and then records the address before
     * the screen closes.
     */
    @Override
    public void stopTaskSuccess(boolean toReportRecord) {
        MLog.report(MLog.LogType.TYPE_PATROL, "stopTaskSuccess() called!");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (patrollingFragment != null) {
            patrollingFragment.stopTask();
        }
        //关闭巡护界面，在此之前查询一次地址，存储到数据库
        searchGeoDecode();
    }

    private PolylineOverlay historyTrajectory;

    /**
     * Returning true reports every marker click as handled.
     */
    @Override
    public boolean onMarkerClick(MarkerOverlay markerOverlay) {
        return true;
    }

    private void close() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Without a task there is no row to update, so the activity closes at once. Otherwise one more
     * fix is taken to reverse-geocode the stop address.
     */
    private void searchGeoDecode() {
        if (mPatrolTask == null) {
            MLog.report(MLog.LogType.TYPE_PATROL, "searchGeoDecode() called! Because of mPatrolTask is null, so close activity immediately.");
            close();
            return;
        }
        loadingDialog.show();
        new GPSDataService((gpsDataService, what, bestLocation) -> {
            try {
                FragmentActivity activity = getActivity();
                if (bestLocation != null) {
                    // Gets a formatted address for the fix. An empty address leaves the stored row
                    // unchanged.
                    GeoDecoder.DecodeResult decodeResult = GeoDecoder.getDecoderResult(bestLocation.getLongitude(), bestLocation.getLatitude());
                    if (decodeResult != null && activity != null) {
                        activity.runOnUiThread(() -> {
                            if (!TextUtils.isEmpty(decodeResult.formatted_address)) {
                                // The address update is posted to the UI thread and matched by the
                                // task's taskId.
                                DBHelper.getInstance().getPatrolRecordDao().updateAddress(decodeResult.formatted_address, mPatrolTask.taskId);
                            }
                        });
                    }
                }
                loadingDialog.dismiss();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // The finished task is handed to subscribers before the activity finishes.
                        // If the activity is already gone, neither step runs.
                        EventBus.getDefault().post(new StartNewIntentServiceEvent(mPatrolTask));
                        close();
                    });
                }
            } finally {
                // The location service is released even if decoding throws.
                gpsDataService.destroy();
            }
        }).getCurrentLocation();
    }

    @Override
    public void fail(String msg) {
        loadingDialog.dismiss();
        // Shows the server message, or the default retry text when the message is empty or null.
        ToastUtils.show(TextUtils.isEmpty(msg) ? "请求失败，请重试" : msg);
    }

    @Override
    public void onDestroy() {
        // Pending runnables, such as the one that opens PatrollingFragment, are dropped before the
        // fragment is torn down.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        MLog.report(MLog.LogType.TYPE_PATROL, "MapFragment#onDestroy");
        if (mWebView != null) {
            // Child views are removed before destroy() releases the WebView.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webRefreshEvent(WebRefreshEvent event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Token", CustomUtils.getToken());
        ((MapFragmentPresenter) presenter).getMyForestZone(map, true);
    }

    /**
     * 在网络改变时，重新加载页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnNetworkChanged(NetworkChangedEvent event) {
        reloadMap();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(GpsStatusEvent event) {
        Log.e("updateUI", "updateUI");
        if (event != null && getView() != null) {
            if (event.SatelliteNum > 3) {
                iv_signal.setImageDrawable(getResources().getDrawable(R.drawable.signal_full));
            } else {
                iv_signal.setImageDrawable(getResources().getDrawable(R.drawable.signal_null));
            }
        }
    }

}
