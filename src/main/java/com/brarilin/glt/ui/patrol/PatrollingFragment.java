/*
 * Runs the screen shown while a patrol is in progress. It shows two tabs, one for elapsed time and
 * one for problems needing verification, and keeps a bound foreground service and a location cache
 * alive until the task is stopped. A single-thread scheduler runs ScheduleWork, which counts
 * seconds, posts time updates to a main-thread Handler and asks GPSDataService for locations. The
 * GPSDataService callback and the Handler then feed GPSServerCache, which reports positions and
 * recenters the parent MapFragment. stopTask tears all of this down in a fixed order, after which
 * isTaskRunning returns false, and an EventBus subscriber starts task upload whenever the network
 * reconnects.
 */
package com.brarilin.glt.ui.patrol;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.brarilin.glt.R;
import com.brarilin.glt.adapter.PatrolRecordAdapter;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.base.BaseFragment;
import com.brarilin.glt.cache.GPSServerCache;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.eventbus.NetworkChangedEvent;
import com.brarilin.glt.keepalive.PatrollingService;
import com.brarilin.glt.keepalive.ServiceCreator;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.service.GPSDataService;
import com.brarilin.glt.service.IAliveService;
import com.brarilin.glt.service.UploadTaskService;
import com.brarilin.glt.ui.patrol.MapFragment.MapFragment;
import com.brarilin.glt.ui.patrol.forestCampTask.NeedVerifyProblemContainerFragment;
import com.brarilin.glt.ui.patrol.forestCampTask.TaskUploadContainerFragment;
import com.brarilin.glt.util.LogcatUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.TimeFormatUtil;
import com.brarilin.glt.util.toast.ToastUtils;
import com.fenvalio.android.maps.GeoPoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>@describe    任务进行中界面
 */
public class PatrollingFragment extends BaseFragment implements ServiceConnection {
    private static final String LOG_TAG = "PatrollingFragment";

    /**
     * Bundle keys written by getInstance; initView reads the task and event keys back, so the
     * constants rather than their string values must be used on both sides.
     */
    private static final String EXTRA_EVENT = "EXTRA_EVENT";
    private static final String EXTRA_TASK = "EXTRA_TASK_ID";
    private static final String EXTRA_GPS_DATA = "EXTRA_GPS_DATA";
    @BindView(R.id.tab_Layout)
    TabLayout tab_Layout;
    @BindView(R.id.view_pager)
    ViewPager view_pager;
    @BindView(R.id.process_id)
    EditText etProcessId;
    @BindView(R.id.btn_kill)
    Button btnKill;
    //定时器线程池
    private ScheduledExecutorService mScheduleService;

    /**
     * Creates the single-thread scheduler lazily, and creates a fresh one whenever the previous
     * one was shut down, so the executor returned has not yet been shut down.
     */
    private ScheduledExecutorService getScheduleService() {
        if (mScheduleService == null || mScheduleService.isShutdown()) {
            mScheduleService = Executors.newSingleThreadScheduledExecutor();
        }
        return mScheduleService;
    }

    private PatrolTask mPatrolTask;

    /**
     * Created with the fragment and kept for its whole lifetime, so its second counter is never
     * reset; it refers back to this fragment only weakly.
     */
    private final ScheduleWork mScheduleWork = new ScheduleWork(this);
    /**
     * Subscriber object that is registered on the default EventBus in onCreate and unregistered in
     * onDestroy.
     */
    private final EventBusImpl mEventBus = new EventBusImpl();

    /**
     * Packs the starting location data, the event list and the task into the arguments Bundle;
     * initView depends on these arguments being present.
     */
    public static PatrollingFragment getInstance(GpsData gpsData, ArrayList<PatrolEventEntity> eventEntities, PatrolTask patrolTask) {
        PatrollingFragment instance = new PatrollingFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_EVENT, eventEntities);
        args.putSerializable(EXTRA_TASK, patrolTask);
        args.putSerializable(EXTRA_GPS_DATA, gpsData);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegister in onDestroy, so the subscriber is active for the whole fragment
        // lifetime, not just while the view exists.
        mEventBus.register();
        FragmentActivity activity = getActivity();
        // Hands this fragment to the host activity only when the activity implements
        // OnPatrollingAction; otherwise nothing is registered.
        if (activity != null && activity instanceof OnPatrollingAction) {
            ((OnPatrollingAction) activity).register(this);
        }
    }

    /**
     * True from construction until stopTask runs; onDestroy checks it so the teardown in stopTask
     * happens only once.
     */
    private boolean taskRunning = true;

    public boolean isTaskRunning() {
        return taskRunning;
    }

    /**
     * Ends the patrol by stopping the timer, releasing the keep-alive service and pending
     * messages, marking the task in the database and closing the log file.
     */
    public void stopTask() {
        // Stopping the timer first keeps ScheduleWork from posting new messages while the rest is
        // being torn down.
        ScheduledExecutorService scheduleService = getScheduleService();
        if (!scheduleService.isShutdown()) {
            scheduleService.shutdown();
        }

        FragmentActivity activity = getActivity();
        MLog.report(MLog.LogType.TYPE_PATROL, "[PatrollingFragment] stopTask() called");
        if (activity != null) {
            // mServiceCreator exists only after a first onServiceConnected, so it is null if the
            // service never connected.
            if (mServiceCreator != null) {
                mServiceCreator.destroy();
            }

            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example if the service never connected or stopTask already ran; the catch lets the
            // teardown continue.
            try {
                activity.unbindService(this);
            } catch (Throwable th) {
            }
            // close is called only on an in-process Stub, the same check onServiceConnected
            // applies before calling run.
            if (serviceBinder instanceof IAliveService.Stub) {
                try {
                    ((IAliveService.Stub) serviceBinder).close();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Drops any queued time, report and map-refresh messages so none of them run after the
            // task has ended.
            handler.removeCallbacksAndMessages(null);
        }

        // Writes status 1 for the stored task record; a task without a positive id is never
        // written.
        if (mPatrolTask != null && mPatrolTask.taskId > 0) {
            DBHelper.getInstance().getPatrolRecordDao().updateTask(mPatrolTask.taskId, 1);
        }
        taskRunning = false;

        LogcatUtils.closeFile();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MLog.report(MLog.LogType.TYPE_PATROL, "[PatrollingFragment] onLowMemory(),taskRunning =" + isTaskRunning());
    }

    @Override
    public void onDestroy() {
        mEventBus.unRegister();
        MLog.report(MLog.LogType.TYPE_PATROL, "[PatrollingFragment] onDestroy() , taskRunning =" + isTaskRunning());
        // Covers leaving the screen without an explicit stop, so the timer and the service binding
        // do not outlive the fragment.
        if (isTaskRunning()) {//确保任务结束
            stopTask();
        }
        if (mGPSDataService != null) {
            mGPSDataService.destroy();
        }
        super.onDestroy();
    }

    private List<PatrolEventEntity> eventList;
    private NeedVerifyProblemContainerFragment needVerifyProblemContainerFragment;

    /**
     * Returns the parent only when this fragment is nested inside a MapFragment, otherwise null;
     * callers use the null to pick a fallback.
     */
    private MapFragment getMapFragment() {
        Fragment parentFragment = getParentFragment();
        MapFragment mapFragment = null;
        if (parentFragment instanceof MapFragment) {
            mapFragment = (MapFragment) parentFragment;
        }
        return mapFragment;
    }

    @Override
    protected void initView() {
        FragmentActivity activity = getActivity();
        Bundle arguments = getArguments();
        // Both casts require the arguments set by getInstance; a fragment created any other way
        // has no arguments here.
        mPatrolTask = (PatrolTask) arguments.getSerializable(EXTRA_TASK);
        eventList = (List<PatrolEventEntity>) arguments.getSerializable(EXTRA_EVENT);

        PatrolRecordAdapter adapter = new PatrolRecordAdapter(getChildFragmentManager());

        TaskUploadContainerFragment taskUploadContainerFragment = TaskUploadContainerFragment.getInstance(mPatrolTask);
        taskUploadContainerFragment.setOnTaskUploadListener(new TaskUploadContainerFragment.OnTaskUploadListener() {
            @Override
            public void finishTask(boolean uploadData) {
                // Stopping goes through the map so that it can use the cache and the upload
                // choice; with no map parent or no cache, the activity is simply finished.
                MapFragment mapFragment = getMapFragment();
                if (mapFragment != null && mGPSServerCache != null) {
                    mapFragment.requestStopPatrol(mGPSServerCache, uploadData);
                } else {
                    activity.finish();
                }
            }

            @Override
            public GeoPoint getCurrentGeoPoint() {
                if (mGPSServerCache != null) {
                    Location location = mGPSServerCache.getCurrentLocation();
                    if (location != null) {
                        // Converts degrees to integer microdegrees with truncation, so a latitude
                        // of 39.9123456 becomes 39912345.
                        return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
                    }
                }
                return null;
            }
        });

        needVerifyProblemContainerFragment = NeedVerifyProblemContainerFragment.getInstance();

        // Initial tab labels; resetTimeTab rewrites the first one on every timer tick.
        String title1 = "已耗时0分0秒";
        String title2 = "需进一步核实的问题(0)";

        adapter.addFragmentPager(title1, taskUploadContainerFragment);
        adapter.addFragmentPager(title2, needVerifyProblemContainerFragment);
        view_pager.setAdapter(adapter);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pushes the event list to the verification tab each time tab index 1 is selected,
                // and only when there are events to show.
                if (i == 1 && needVerifyProblemContainerFragment != null && eventList != null && !eventList.isEmpty()) {
                    needVerifyProblemContainerFragment.initSetData(eventList);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tab_Layout.setupWithViewPager(view_pager);

        // The cache must exist before GPSDataService and the timer start, because their callbacks
        // and the Handler read mGPSServerCache.
        initGPSLocationService();

        // Location callback: a nonzero second divisible by 15 (15, 30, 45 and so on) asks the
        // Handler to report, while any other second, including 0, only refreshes the map marker;
        // both paths move the work onto the main thread.
        mGPSDataService = new GPSDataService((context, second, location) -> {
            if (mGPSServerCache != null) {
                if (second != 0 && second % 15 == 0) {
                    handler.obtainMessage(MSG_REPORT_LOCATION, location).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_MAP_REFRESH, location).sendToTarget();
                }
            }
        }, true);

        // Ticks every second after a one-second delay, so the first tick counts as second 1.
        getScheduleService().scheduleAtFixedRate(mScheduleWork, 1, 1, TimeUnit.SECONDS);
        // Binding creates PatrollingService if needed; onServiceConnected then runs it and creates
        // the ServiceCreator.
        bindService(activity);

        btnKill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the typed process id and kills that process; an empty field does nothing.
                String id = etProcessId.getText().toString();
                if (!TextUtils.isEmpty(id)) {
                    int pid = Integer.parseInt(id);
                    android.os.Process.killProcess(pid);
                    ToastUtils.show("Kill success .");
                }
            }
        });

        // Builds one diagnostic line for the patrol log: network availability, any missing
        // location permission, and the GPS and network provider states.
        StringBuilder permissionBuilder = new StringBuilder();

        permissionBuilder.append("networkEnable=").append(NetUtils.canNetworking(BaseApplication.getApplication())).append(",");

        boolean fineLocationPermission = true;
        boolean coarseLocationPermission = true;
        if (ActivityCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //没有授予该权限
            permissionBuilder.append("fine location permission is lost , ");
            fineLocationPermission = false;
        }

        if (ActivityCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionBuilder.append("coarse location permission is lost");
            coarseLocationPermission = false;
        }

        // Provider states are queried only when at least one location permission has been granted.
        if (fineLocationPermission || coarseLocationPermission) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            permissionBuilder.append("isGPSEnabled=").append(isGPSEnabled).append(",");
            permissionBuilder.append("isNetworkEnabled=").append(isNetworkEnabled).append(",");
        }

        if (permissionBuilder.length() > 0) {
            MLog.report(MLog.LogType.TYPE_PATROL, permissionBuilder.toString());
        }
    }

    /**
     * Updated on every connection; stopTask reads it to close the service.
     */
    private IBinder serviceBinder;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceBinder = service;
        // The binder is an IAliveService.Stub only when the service runs in this process, because
        // a cross-process connection delivers a proxy instead, so a remote binder is neither
        // logged nor run.
        if (serviceBinder instanceof IAliveService.Stub) {
            try {
                MLog.report(MLog.LogType.TYPE_PATROL, "[PatrollingFragment]" + ((IAliveService.Stub) serviceBinder).getServiceName() + " is connected !");
                ((IAliveService.Stub) serviceBinder).run();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The ServiceCreator is created once, on the first connection, and reused across
        // reconnections.
        if (mServiceCreator == null) {
            mServiceCreator = new ServiceCreator();
            mServiceCreator.create(getActivity());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MLog.report(MLog.LogType.TYPE_PATROL, "[PatrollingFragment]ForegroundService is disConnected !");
        // Rebinds at once so the patrol keeps a live service after losing it; bindService skips
        // this when the activity is gone or finishing.
        bindService(getActivity());
    }

    private ServiceCreator mServiceCreator;

    /**
     * Binds with BIND_AUTO_CREATE so the service is started if it is not running; the activity
     * check avoids binding during shutdown.
     */
    private void bindService(Activity activity) {
        MLog.report(MLog.LogType.TYPE_PATROL, "[PatrollingFragment]Init and start ForegroundService.");
        if (activity != null && !activity.isFinishing()) {
            activity.bindService(new Intent(activity, PatrollingService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patrolling;
    }

    private static final int MSG_TIME_UPDATE = 0;
    private static final int MSG_REPORT_LOCATION = 1;
    private static final int MSG_MAP_REFRESH = 2;

    /**
     * Runs on the main looper, so work posted from the scheduler thread and the GPS callback
     * reaches the UI thread; messages that arrive after the activity is gone or finishing are
     * dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            int whatPos = message.what;

            switch (whatPos) {
                case MSG_TIME_UPDATE:
                    //更新已耗时间
                    int second = (Integer) message.obj;
                    resetTimeTab(second);
                    break;
                case MSG_REPORT_LOCATION:
                    //上报Gps定位信息
                    if (mGPSServerCache != null) {
                        mGPSServerCache.getAndReport();
                    }
                    break;
                case MSG_MAP_REFRESH:
                    //实时刷新定位小图标
                    if (message.obj instanceof Location) {
                        mGPSServerCache.onLocationChanged((Location) message.obj);
                    }
                    break;
            }
        }
    };

    private void resetTimeTab(int second) {
        // Only the first tab's label changes; getTabAt returns null when the tabs are not set up
        // yet.
        TabLayout.Tab tabAt = tab_Layout.getTabAt(0);
        if (tabAt != null) {
            String time = TimeFormatUtil.formatHMS(second);
            tabAt.setText(String.format("已耗时%s", time));
        }
    }

    /**
     * Timer body that runs once a second on the scheduler thread. It holds the fragment weakly so
     * the pending schedule does not keep a destroyed fragment alive, and it skips a tick without
     * counting it when the fragment or its activity is gone or finishing.
     */
    private static class ScheduleWork implements Runnable {
        private final AtomicInteger secondObject = new AtomicInteger(0);
        private final WeakReference<PatrollingFragment> ref;

        public ScheduleWork(PatrollingFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            PatrollingFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            // Counts from 1. For example, seconds 3, 6, 9, 12 and 15 request a fresh location;
            // seconds 5, 10 and 20 reuse the best known location for a map refresh; seconds 1, 2,
            // 4 and 7 only update the time.
            int second = secondObject.incrementAndGet();
            fragment.handler.obtainMessage(MSG_TIME_UPDATE, second).sendToTarget();
            if ((second % 15 == 0) || (second % 3 == 0)) {
                fragment.mGPSDataService.getCurrentLocation(second);
            } else if (second % 5 == 0) {
                Location currentLocation = fragment.mGPSDataService.getBestLocation();
                if (currentLocation != null) {
                    fragment.handler.obtainMessage(MSG_MAP_REFRESH, currentLocation).sendToTarget();
                }
            }
        }
    }

    /**
     * Gives other code the cache's latest location; it is null until initView has created the
     * cache.
     */
    public Location getLocation() {
        if (mGPSServerCache != null) {
            return mGPSServerCache.getCurrentLocation();
        }
        return null;
    }

    private GPSServerCache mGPSServerCache;
    private GPSDataService mGPSDataService;

    /**
     * Creates the location cache once, and later calls return early. The listener recenters the
     * parent map on each point the cache delivers and does nothing when there is no MapFragment
     * parent.
     */
    private void initGPSLocationService() {
        if (mGPSServerCache != null) {
            return;
        }
        GPSServerCache.OnLocationCacheListener services = point -> {
            MapFragment mapFragment = getMapFragment();
            if (mapFragment != null) {
                mapFragment.locateToPosition(point.getLatitudeE6(), point.getLongitudeE6());
            }
        };
        mGPSServerCache = new GPSServerCache(mPatrolTask, services);
    }

    /**
     * Inner class so that the subscriber method can read the fragment's current task while the
     * subscriber itself stays a separate object on the bus.
     */
    public class EventBusImpl {
        public void register() {
            EventBus.getDefault().register(this);
        }

        public void unRegister() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnNetworkChanged(NetworkChangedEvent event) {
            // Only a reconnect triggers work: the upload service starts with the current task
            // under the GLT_EXTRA_CURRENT_TASK key.
            if (event.isConnected()) {
                Intent uploadTaskService = new Intent(BaseApplication.getApplication(), UploadTaskService.class);
                uploadTaskService.putExtra("GLT_EXTRA_CURRENT_TASK", mPatrolTask);
                UploadTaskService.startUploadService(uploadTaskService);
            }
        }
    }
}
