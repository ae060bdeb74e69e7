/*
 * Robolectric tests of the patrol feature, checked against the records StandInServer holds. They
 * cover the patrol home, tracking, stopping, uploading, the record list, the satellite list and
 * the keep-alive services. Time is driven by hand: tick stops the patrol fragment's scheduled
 * executor and runs its per-second work directly, so fixes fed with sendFix are picked up and
 * reported at exact ticks, and walk chains these steps into a path of points. Uploads are queued
 * as intents that runQueuedWork executes, and waitUntil polls for results posted on other threads
 * or the looper. The screens each test builds are kept in home and patrol, so tearDown can close
 * them.
 */
package com.brarilin.glt.ui.patrol;

import static com.brarilin.glt.ui.patrol.PatrolTestSupport.fix;
import static com.brarilin.glt.ShellHost.pauseBetweenTaps;
import static com.brarilin.glt.ShellHost.waitUntil;
import static com.brarilin.glt.ui.patrol.PatrolTestSupport.queuedWork;
import static com.brarilin.glt.ui.patrol.PatrolTestSupport.runQueuedWork;
import static com.brarilin.glt.ui.patrol.PatrolTestSupport.sendFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.location.Location;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.brarilin.glt.R;
import com.brarilin.glt.ShellHost;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.keepalive.KeepAliveActivity;
import com.brarilin.glt.keepalive.PatrollingService;
import com.brarilin.glt.keepalive.RemoteService;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.RecordlistBean;
import com.brarilin.glt.service.JobKeepAliveService;
import com.brarilin.glt.service.NetworkChangeReceiver;
import com.brarilin.glt.ui.patrol.detail.PatrolRecordDetailsActivity;
import com.brarilin.glt.ui.patrol.record.PatrolRecordFragment;
import com.brarilin.glt.ui.safety.OneCallToPoliceActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarilin.glt.ui.patrol.MapFragment.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

import standin.StandInServer;
import standin.Store;

/**
 * Every test runs with both patrol shadows; PatrolLocationShadow is the one extracted from
 * LocationManager to feed satellite status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PatrolJobSchedulerShadow.class, PatrolLocationShadow.class})
public class PatrolTest {

    // Built by PatrolTestSupport.setUp for each test; the tests look up its records by task guid.
    private StandInServer server;
    // Null until a test builds the screen; tearDown skips screens that are null or already
    // destroyed.
    private ActivityController<PatrolVersion2Activity> home;
    private ActivityController<PatrolTaskActivity> patrol;

    @Before
    public void setUp() {
        server = PatrolTestSupport.setUp();
    }

    /** The screens end with the test (as ShellHost.closeAll ends them), so a late answer does not reach them in the next one. */
    @After
    public void tearDown() {
        // Runs pending work before closing the screens and again afterwards, so callbacks queued
        // by the teardown itself also run within this test.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> screen : Arrays.asList(patrol, home)) {
            if (screen != null && !screen.get().isDestroyed()) {
                screen.get().finish();
                screen.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The patrol home → "start patrol" → the patrol screen, a fix, the map page and the running patrol. */
    private PatrollingFragment startPatrol() throws Exception {
        // setup runs create, start and resume on the patrol home.
        home = Robolectric.buildActivity(PatrolVersion2Activity.class).setup();
        pauseBetweenTaps();
        home.get().findViewById(R.id.started_patrol).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        // Start patrol must have fired an intent for the patrol screen; the screen is built from
        // that intent so its extras reach it.
        assertEquals(PatrolTaskActivity.class.getName(), started.getComponent().getClassName());
        patrol = Robolectric.buildActivity(PatrolTaskActivity.class, started).setup();
        // The first fix goes in before the wait, and the fragment is returned only once the screen
        // exposes it.
        sendFix(fix(0));
        waitUntil("the patrolling sheet", () -> patrol.get().getPatrolFragment() != null);
        return patrol.get().getPatrolFragment();
    }

    private MapFragment mapFragment() {
        // The map page is the fragment placed in the content container.
        return (MapFragment) patrol.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private WebView mapWebView() {
        // mWebView is a holder; its view is the WebView whose loaded URLs the tests read.
        return (WebView) mapFragment().mWebView.getView();
    }

    private PatrolTask task(PatrollingFragment fragment) {
        // Reads the fragment's private task so the tests get its guid and ids.
        return ReflectionHelpers.getField(fragment, "mPatrolTask");
    }

    /**
     * Seconds of the patrol's one-second ticker, without waiting for the wall clock. The first
     * location request of the ticker (at second 3) makes the patrol's GPS listen.
     */
    private void tick(PatrollingFragment fragment, int seconds) {
        ScheduledExecutorService timer = ReflectionHelpers.getField(fragment, "mScheduleService");
        // The real executor is stopped first, so only the loop below advances the patrol, one run
        // per second: tick(fragment, 15) is fifteen seconds.
        timer.shutdownNow();
        Runnable work = ReflectionHelpers.getField(fragment, "mScheduleWork");
        for (int i = 0; i < seconds; i++) {
            work.run();
        }
    }

    /**
     * From second 3 on, feeds n fixes 20 m apart, 15 s apart; each is picked up by the 3 s
     * refresh and reported at the next multiple of 15 s.
     */
    private void walk(PatrollingFragment fragment, String guid, int from, int n) throws Exception {
        // These first three seconds start GPS listening before the first fix is sent.
        tick(fragment, 3);
        for (int k = from; k < from + n; k++) {
            Location location = fix(k);
            sendFix(location);
            tick(fragment, 3);
            // Waits until the fragment's current location is exactly this fix.
            waitUntil("fix " + k + " on the map", () -> fragment.getLocation() != null
                    && fragment.getLocation().getLatitude() == location.getLatitude());
            // Points expected on the server after this fix: 1 when no record exists yet, otherwise
            // one more than now, for example 3 while the third fix is reported.
            int points = server.record(guid) == null ? 1 : server.record(guid).points.size() + 1;
            // The 12 further seconds make 15 per fix, so exactly one report falls within them.
            tick(fragment, 12);
            waitUntil("point " + k + " on the server", () -> server.record(guid) != null
                    && server.record(guid).points.size() == points);
        }
    }

    /** Stop: the button, then "yes" in the confirmation. */
    private void confirmStop() {
        pauseBetweenTaps();
        patrol.get().findViewById(R.id.btn_finish_task).performClick();
        // The confirmation is the latest popup window the application shows.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pauseBetweenTaps();
        confirm.getContentView().findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void startPatrol_opensMapStoresTaskAndRefusesBack() throws Exception {
        PatrollingFragment fragment = startPatrol();

        // The started task is already stored locally under its guid.
        PatrolTask task = task(fragment);
        assertNotNull(DBHelper.getInstance().getPatrolRecordDao().getCurrentTask(task.guid));
        String url = shadowOf(mapWebView()).getLastLoadedUrl();
        // The map page loads with the longitude of PatrolTestSupport's base position.
        assertTrue(url, url.contains("h5/patrolandMap.html") && url.contains("lon=" + PatrolTestSupport.LON));
        assertTrue(fragment.isTaskRunning());

        // call police and the satellite list open from the map
        pauseBetweenTaps();
        mapFragment().callPolice.performClick();
        assertEquals(OneCallToPoliceActivity.class.getName(), shadowOf(patrol.get()).getNextStartedActivity().getComponent().getClassName());
        pauseBetweenTaps();
        mapFragment().iv_signal.performClick();
        assertEquals(SignalInfoActivity.class.getName(), shadowOf(patrol.get()).getNextStartedActivity().getComponent().getClassName());

        // Back is consumed (onKeyDown returns true) and shows a toast, and the patrol screen stays
        // open.
        assertTrue(patrol.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("巡护任务进行中，退出请先结束巡护", ShellHost.latestToast());
        assertTrue(!patrol.get().isFinishing());
    }

    @Test
    public void wholePatrol_startTrackStopUpload_serverHoldsRecord() throws Exception {
        PatrollingFragment fragment = startPatrol();
        String guid = task(fragment).guid;

        // Three fixes 20 m apart, each of them reported, leave three points on the server.
        walk(fragment, guid, 0, 3);
        int taskId = task(fragment).taskId;
        // Rows already sent to the server are removed from the local GPS table.
        waitUntil("the sent rows deleted", () -> DBHelper.getInstance().getGpsData(taskId, 20).isEmpty());

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The keep-alive job with id 1 is scheduled while the patrol runs.
        assertNotNull(scheduler.getPendingJob(1));

        confirmStop();
        // A fix is sent after the confirmation, but the test expects the stop point to be the last
        // mapped fix, fix 2, not this one.
        sendFix(fix(3));
        waitUntil("the patrol screen to close", () -> patrol.get().isFinishing());
        assertTrue(!fragment.isTaskRunning());
        // the keep-alive job is cancelled with the patrol
        assertNull(scheduler.getPendingJob(1));

        // queued for upload, shown on the patrol home
        waitUntil("the upload to be queued", () -> !queuedWork().isEmpty());
        // One upload task waits locally, and the home banner shows a count of 1.
        assertEquals(1, DBHelper.getInstance().getUploadDao().getUploadTasks().size());
        assertEquals("1次巡查记录待上传", home.get().uploadTaskInfo.getText().toString());

        // Runs the queued upload; the banner is then expected to hide.
        runQueuedWork();
        waitUntil("the banner to go", () -> home.get().uploadTaskInfo.getVisibility() == View.GONE);

        // three fixes 20 m apart, then the stop point (the last fix on the map)
        Store.Record record = server.record(guid);
        assertTrue(record.closed);
        // Four points: the three reported fixes plus the stop point.
        assertEquals(4, record.points.size());
        assertEquals(fix(2).getLatitude(), record.stopLat, 1e-6);
        // Two 20 m gaps between three fixes make 40 m, both as measured by the server and as sent
        // by the app, within 2 m.
        assertEquals(40, record.lengthMeters(), 2);
        assertEquals(40, record.clientDistance, 2);
        assertTrue(record.address, !record.address.isEmpty());
        // After the upload no patrol task is left in the local table.
        assertTrue(DBHelper.getInstance().getPatrolRecordDao().getAllTasksForTest().isEmpty());
    }

    @Test
    public void trackAndReport_storesFiltersAndSendsPointsMovesMarkerAndSignalIcon() throws Exception {
        PatrollingFragment fragment = startPatrol();
        PatrolTask task = task(fragment);

        walk(fragment, task.guid, 0, 2);
        String marker = shadowOf(mapWebView()).getLastLoadedUrl();
        // The marker call starts with the latitude of fix 1, the last fix of the walk.
        assertTrue(marker, marker.startsWith("javascript:patrolandMapOpt.canvasPoint(" + fix(1).getLatitude()));

        // a jump of 120 m is more than the 50 m allowed: not stored, not sent
        Location jump = fix(7);
        sendFix(jump);
        // The jump still reaches the map; it is only left out of storage and reports.
        tick(fragment, 3);
        waitUntil("the jump on the map", () -> fragment.getLocation().getLatitude() == jump.getLatitude());
        // Completes the 15 s window for the jump, so its report time passes without a point being
        // sent.
        tick(fragment, 12);
        // the next fix, 20 m on from the jump, is taken again
        walk(fragment, task.guid, 8, 1);
        // No point on the server has the jump's latitude.
        for (Store.Point point : server.record(task.guid).points) {
            assertTrue(point.lat != jump.getLatitude());
        }
        PatrolTask stored = DBHelper.getInstance().getPatrolRecordDao().getPatrolTask(task.taskId);
        // 40 m counts the two accepted 20 m steps, fix 0 to fix 1 and fix 7 to fix 8.
        assertEquals(40, stored.distance, 2);
        // A positive online id means the server gave the task a record.
        assertTrue(stored.onlineTaskId > 0);
        waitUntil("the sent rows deleted", () -> DBHelper.getInstance().getGpsData(task.taskId, 20).isEmpty());

        // the signal icon follows the satellites in view
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ((PatrolLocationShadow) Shadow.extract(manager)).simulateSatellites(satellites(30f, 28f, 25f, 22f));
        // Four readings between 22 and 30 are expected to give the full signal icon.
        waitUntil("the full signal icon", () -> shadowOf(mapFragment().iv_signal.getDrawable()).getCreatedFromResId() == R.drawable.signal_full);
        ((PatrolLocationShadow) Shadow.extract(manager)).simulateSatellites(satellites(30f, 0f));
        // One satellite at 30 and one at 0, which is not used in the fix, are expected to give the
        // empty icon.
        waitUntil("the empty signal icon", () -> shadowOf(mapFragment().iv_signal.getDrawable()).getCreatedFromResId() == R.drawable.signal_null);
    }

    // Builds a GPS status with one satellite per value, numbered from 1, at elevation 45 and
    // azimuth 90; a value above 0 marks that satellite as used in the fix.
    static GnssStatus satellites(float... cn0) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < cn0.length; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, cn0[i], 45, 90, true, true, cn0[i] > 0, false, 0, false, 0);
        }
        return builder.build();
    }

    @Test
    public void networkBack_uploadsTheRunningTask() throws Exception {
        PatrollingFragment fragment = startPatrol();
        PatrolTask task = task(fragment);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network is captured before it is cleared, so it can be restored later.
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);

        // Three seconds start GPS listening; then the fix arrives and 15 more seconds pass the
        // report point while offline.
        tick(fragment, 3);
        sendFix(fix(0));
        tick(fragment, 15);
        // With no network the point stays in the local table and the server has no record.
        waitUntil("the point kept offline", () -> DBHelper.getInstance().getGpsData(task.taskId, 20).size() == 1);
        assertEquals(null, server.record(task.guid));

        // The receiver is registered only now, so the broadcast below is what triggers the upload.
        NetworkChangeReceiver.register(RuntimeEnvironment.getApplication());
        connectivity.setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the current task queued", () -> !queuedWork().isEmpty());
        // The queued work carries the current-task extra, which marks an upload of a patrol that
        // is still running.
        assertTrue(queuedWork().get(0).hasExtra("GLT_EXTRA_CURRENT_TASK"));
        runQueuedWork();
        NetworkChangeReceiver.unRegister();

        // The running task's point is sent without closing its record; the local rows are cleared,
        // but the task itself and the patrol remain.
        assertEquals(1, server.record(task.guid).points.size());
        assertTrue(!server.record(task.guid).closed);
        assertEquals(0, DBHelper.getInstance().getGpsData(task.taskId, 20).size());
        assertNotNull(DBHelper.getInstance().getPatrolRecordDao().getPatrolTask(task.taskId));
        assertTrue(fragment.isTaskRunning());
    }

    @Test
    public void uploadQueue_recoversAnUnfinishedTaskOnStartAndUploadsItOnTap() throws Exception {
        // a patrol that ended with the app (no stop point), 25 points stored
        PatrolTask task = new PatrolTask();
        task.guid = "patrol-test-recovery";
        DBHelper.getInstance().addNewPatrolTask(task);
        task = DBHelper.getInstance().getPatrolRecordDao().getCurrentTask(task.guid);
        // Timestamps start an hour ago and are 15 s apart.
        long time = System.currentTimeMillis() - 3_600_000;
        for (int i = 0; i < 25; i++) {
            GpsData point = new GpsData();
            point.setTaskId(task.taskId);
            point.setTimeStamp(time + i * 15_000);
            // Latitudes step by STEP from LAT and are stored multiplied by 1e6, the form in which
            // the table keeps them.
            point.setLatitude((PatrolTestSupport.LAT + i * PatrolTestSupport.STEP) * 1e6);
            point.setLongitude(PatrolTestSupport.LON * 1e6);
            point.setAccuracy(5);
            DBHelper.getInstance().insertGpsData(point);
        }
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Offline, so opening the home shows the recovered task in the banner but queues nothing.
        connectivity.setActiveNetworkInfo(null);

        home = Robolectric.buildActivity(PatrolVersion2Activity.class).setup();
        waitUntil("the banner", () -> home.get().uploadTaskInfo.getVisibility() == View.VISIBLE);
        assertEquals("1次巡查记录待上传", home.get().uploadTaskInfo.getText().toString());
        assertTrue(queuedWork().isEmpty());

        connectivity.setActiveNetworkInfo(online);
        // Tapping the banner while online queues the upload and shows a toast.
        home.get().uploadTaskInfo.performClick();
        assertEquals("记录上传中...", ShellHost.latestToast());
        runQueuedWork();
        waitUntil("the banner to go", () -> home.get().uploadTaskInfo.getVisibility() == View.GONE);

        Store.Record record = server.record(task.guid);
        assertTrue(record.closed);
        assertEquals(25, record.points.size());
        // With no stop point, the record's stop latitude is that of the last stored point, index
        // 24.
        assertEquals(PatrolTestSupport.LAT + 24 * PatrolTestSupport.STEP, record.stopLat, 1e-6);
        assertTrue(DBHelper.getInstance().getPatrolRecordDao().getAllTasksForTest().isEmpty());
        assertTrue(DBHelper.getInstance().getUploadDao().getUploadTasks().isEmpty());
    }

    @Test
    public void records_monthTabsListAndDetails() throws Exception {
        PatrolTask done = new PatrolTask();
        done.guid = "patrol-test-record";
        done.taskTimeBegin = System.currentTimeMillis() - 1_800_000;
        done.taskTimeEnd = System.currentTimeMillis();
        done.address = "测试林场";
        // The finished task is created on the server and closed directly, without going through
        // the patrol screens.
        PatrolHelper.getRecordId(HttpService.getInstance(), done);
        PatrolHelper.stopPatrol(done, false);
        // The server's record id, used to find this record's row in the list.
        int id = server.record(done.guid).id;

        home = Robolectric.buildActivity(PatrolVersion2Activity.class).setup();
        pauseBetweenTaps();
        home.get().findViewById(R.id.patrol_record).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<PatrolRecordActivity> records = Robolectric.buildActivity(PatrolRecordActivity.class, started).setup();
        assertTrue(records.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof PatrolRecordFragment);
        TabLayout months = records.get().findViewById(R.id.tab_Layout);
        // At least six month tabs are expected, the first being the current month.
        waitUntil("the month tabs", () -> months.getTabCount() >= 6);
        String thisMonth = new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(new Date());
        assertEquals(thisMonth, months.getTabAt(0).getText().toString());

        RecyclerView list = records.get().findViewById(R.id.recycler_iew);
        waitUntil("the record rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        @SuppressWarnings("unchecked")
        List<RecordlistBean.Data> rows = ((BaseQuickAdapter<RecordlistBean.Data, ?>) list.getAdapter()).getData();
        // Finds the row with this record's id; if several rows match, the last one wins.
        int position = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getID() == id) position = i;
        }
        assertTrue(position >= 0);
        // The list must be measured and laid out before view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();

        Intent details = shadowOf(records.get()).getNextStartedActivity();
        ActivityController<PatrolRecordDetailsActivity> detail = Robolectric.buildActivity(PatrolRecordDetailsActivity.class, details).setup();
        // The details screen is expected to show the record's address.
        waitUntil("the record details", () -> detailText(detail.get()).contains("测试林场"));
    }

    private static String detailText(PatrolRecordDetailsActivity activity) {
        // The details text is read from the first child of the first view inside the content
        // frame.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void signal_listsSatellitesStrongestFirst() throws Exception {
        ActivityController<SignalInfoActivity> signal = Robolectric.buildActivity(SignalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignalInfoActivity.class)).setup();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ((PatrolLocationShadow) Shadow.extract(manager)).simulateSatellites(satellites(20f, 35f, 0f, 28f));
        // Four readings, one of them 0, so three satellites count as usable.
        shadowOf(Looper.getMainLooper()).idle();

        // The title carries the usable count, 3.
        assertEquals("卫星信号列表（可用卫星数：3)", signal.get().back_tv.getText().toString());
        RecyclerView list = signal.get().rv_signal_info;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Three rows, strongest first: 35 at the top and 20 at the bottom, with the 0 reading left
        // out.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("35.0"));
        assertTrue(((TextView) list.getChildAt(2)).getText().toString().contains("20.0"));
    }

    /** Stopped before any fix, and the screen closed before one comes: the stop's own location request still ends. */
    @Test
    public void stopWithoutAFix_screenClosedFirst_endsTheStopsLocationRequest() throws Exception {
        startPatrol();
        confirmStop();
        patrol.get().finish();
        // The patrol screen is destroyed after the stop is confirmed and before any fix arrives.
        patrol.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix that arrives afterwards has to end the stop's GPS listening, leaving no listener
        // on the GPS provider.
        sendFix(fix(1));
        waitUntil("the stop's location request to end",
                () -> shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private static List<String> startedServices(Application app) {
        // Each call drains the queue of started services, so a later call sees only the services
        // started since the previous one.
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void keepAlive_foregroundServiceJobAndScreenOffActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The patrolling service is set up and registered as the target of binds to its class, so
        // the app's bind reaches this instance.
        PatrollingService service = Robolectric.setupService(PatrollingService.class);
        Intent bind = new Intent(app, PatrollingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // Every media source reports a duration of 1000 ms and no preparation delay, so the remote
        // service's player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The remote service is only created, not started; a bind to it receives this instance's
        // binder.
        ServiceController<RemoteService> remote = Robolectric.buildService(RemoteService.class).create();
        Intent bindRemote = new Intent(app, RemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindRemote, bindRemote.getComponent(), remote.get().onBind(bindRemote));
        startPatrol();

        // Starting the patrol puts the patrolling service in the foreground with this notification
        // text.
        assertEquals("巡护任务进行中", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
        assertTrue(startedServices(app).contains(RemoteService.class.getName()));
        // the remote side plays while bound, and stops playing when it is stopped without close()
        MediaPlayer player = ReflectionHelpers.getField(remote.get(), "mMediaPlayer");
        assertTrue(player.isPlaying());
        remote.destroy();
        // Destroying the remote service leaves its player in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job with id 1 targets JobKeepAliveService.
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(JobKeepAliveService.class.getName(), job.getService().getClassName());

        JobKeepAliveService keeper = Robolectric.setupService(JobKeepAliveService.class);
        // Running the job starts the patrolling service again; the queue was drained above, so
        // this start is a new one.
        keeper.onStartJob(null);
        assertTrue(startedServices(app).contains(PatrollingService.class.getName()));

        // Screen off makes the patrol screen start KeepAliveActivity, and screen on then finishes
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pixel = shadowOf(patrol.get()).getNextStartedActivity();
        assertEquals(KeepAliveActivity.class.getName(), pixel.getComponent().getClassName());
        ActivityController<KeepAliveActivity> keepAlive = Robolectric.buildActivity(KeepAliveActivity.class, pixel).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keepAlive.get().isFinishing());
    }
}
