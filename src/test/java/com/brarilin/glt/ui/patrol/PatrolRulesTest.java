/*
 * Robolectric checks of the pieces the patrol jobs use. PreCachesManager fills the database and
 * settings from the server, GPSServerCache adds walked distance to a stored task, and
 * ReportCache.prepare queues upload work. Further tests cover GeoDecoder and GPSHelper,
 * AttachmentHelper's storage paths and TipsGroupView's single selection. setUp takes the server
 * from PatrolTestSupport.setUp before every test. The JobScheduler shadow captures queued work so
 * that queuedWork can list it.
 */
package com.brarilin.glt.ui.patrol;

import static com.brarilin.glt.ShellHost.waitUntil;
import static com.brarilin.glt.ui.patrol.PatrolTestSupport.queuedWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.UserDetailsCookie;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.cache.GPSServerCache;
import com.brarilin.glt.cache.PreCachesManager;
import com.brarilin.glt.settings.LocalAppSettings;
import com.brarilin.glt.util.AttachmentHelper;
import com.brarilin.glt.util.GPSHelper;
import com.brarilin.glt.util.GeoDecoder;
import com.brarilin.glt.widget.tipsview.TipsGroupView;
import com.brarilin.glt.widget.tipsview.TipsItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The caches and helpers the patrol jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PatrolJobSchedulerShadow.class})
public class PatrolRulesTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = PatrolTestSupport.setUp();
    }

    @Test
    public void preCache_keepsEventTypesReportDistancesAndArea() throws Exception {
        // The server's two tolerance values are saved and restored in finally, so later tests see
        // the original settings even if an assertion fails.
        double tolerance = server.store.tolerance, maxTolerance = server.store.maxTolerance;
        server.store.tolerance = 8;
        server.store.maxTolerance = 40.9;
        try {
            PreCachesManager.preCache();
            waitUntil("the event types in the database", () -> DBHelper.getInstance().getEventTypes() != null);
            // A maxTolerance of 40.9 must arrive as a max distance of 40, so the fraction is
            // dropped rather than rounded up; 8 stays 8.
            waitUntil("the report distances", () -> LocalAppSettings.getMaxDistance() == 40);
            assertEquals(8, LocalAppSettings.getMinDistance());
            // Polls until the area saved in UserDetailsCookie equals the ranger account's areaName
            // on the server.
            waitUntil("the user's area", () -> server.account(StandInServer.RANGER).areaName.equals(UserDetailsCookie.getArea()));
            assertFalse(DBHelper.getInstance().getEventTypes().isEmpty());
        } finally {
            server.store.tolerance = tolerance;
            server.store.maxTolerance = maxTolerance;
        }
    }

    /** A stored patrol task that started at the test's start point. */
    private static PatrolTask startedTask(String guid) {
        PatrolTask task = new PatrolTask();
        task.guid = guid;
        DBHelper.getInstance().addNewPatrolTask(task);
        // The task is read back from the DAO so the returned object carries the taskId assigned on
        // insert.
        PatrolTask stored = DBHelper.getInstance().getPatrolRecordDao().getCurrentTask(task.guid);
        // Start coordinates are held as degrees times 1e6; for example, 39.9 would be held as
        // 39900000. These fields are set on the returned object only and are not written back
        // here.
        stored.taskStartLatitude = PatrolTestSupport.LAT * 1e6;
        stored.taskStartLongitude = PatrolTestSupport.LON * 1e6;
        stored.taskStartAccuracy = 5;
        return stored;
    }

    @Test
    public void gpsServerCache_measuresTheFirstFixFromTheStartPointOfAReopenedPatrol() throws Exception {
        PatrolTask stored = startedTask("patrol-rules-reopened");

        // The point callback does nothing, so only the distance written to the database is
        // checked.
        GPSServerCache cache = new GPSServerCache(stored, point -> { });
        // fix(1) lies one step, 20 m, from the start point, so about 20 m should be added. The
        // check allows 19 for the distance computation.
        cache.onLocationChanged(PatrolTestSupport.fix(1));
        cache.getAndReport();

        waitUntil("20 m added to the patrol", () -> DBHelper.getInstance().getPatrolRecordDao().getPatrolTask(stored.taskId).distance >= 19);
    }

    @Test
    public void gpsServerCache_countsASlowWalkOnceItPassesTheMinimumDistance() throws Exception {
        PatrolTask stored = startedTask("patrol-rules-slow");

        // two fixes 3 m apart: each is under the 5 m minimum, together they are 6 m from the start
        GPSServerCache cache = new GPSServerCache(stored, point -> { });
        // Runs for 3 m and then 6 m, each time placing the location STEP * metres / 20 north of
        // the start, STEP being one 20 m step. Passing only the 5 m check shows the 6 m total was
        // counted even though each move was 3 m.
        for (int metres = 3; metres <= 6; metres += 3) {
            // fix(0) gives a complete location at the start point, and only its latitude is then
            // moved.
            Location fix = PatrolTestSupport.fix(0);
            fix.setLatitude(PatrolTestSupport.LAT + PatrolTestSupport.STEP * metres / 20);
            cache.onLocationChanged(fix);
            cache.getAndReport();
        }

        waitUntil("6 m added to the patrol", () -> DBHelper.getInstance().getPatrolRecordDao().getPatrolTask(stored.taskId).distance >= 5);
    }

    @Test
    public void reportCache_queuesReportsWithoutTaskAndUnfinishedTasks() {
        PatrolTask task = new PatrolTask();
        task.guid = "patrol-rules-unfinished";
        DBHelper.getInstance().addNewPatrolTask(task);
        // The taskId assigned on insert is read back, to match the upload row created by prepare.
        int taskId = DBHelper.getInstance().getPatrolRecordDao().getCurrentTask(task.guid).taskId;

        ReportCache.prepare();

        List<Intent> work = queuedWork();
        // Exactly two work items, in order: the first with GLT_EXTRA_REPORT_FROM 2, the second
        // with 1 and GLT_EXTRA_REPORT_WITHOUT_TASK set.
        assertEquals(2, work.size());
        assertEquals(2, work.get(0).getIntExtra("GLT_EXTRA_REPORT_FROM", 0));
        assertEquals(1, work.get(1).getIntExtra("GLT_EXTRA_REPORT_FROM", 0));
        assertTrue(work.get(1).getBooleanExtra("GLT_EXTRA_REPORT_WITHOUT_TASK", false));
        // prepare also stores an upload row for the unfinished task under the same taskId.
        assertEquals(taskId, DBHelper.getInstance().getUploadDao().getUploadTask(taskId).taskId);
    }

    @Test
    public void geoDecoderAndGpsHelper() {
        GeoDecoder.DecodeResult result = GeoDecoder.getDecoderResult(PatrolTestSupport.LON, PatrolTestSupport.LAT);
        assertFalse(result.formatted_address.isEmpty());
        // A longitude of 0 makes the lookup return null instead of a result.
        assertNull(GeoDecoder.getDecoderResult(0, PatrolTestSupport.LAT));

        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(GPSHelper.isOpen(app));
        // Turning the GPS provider off is enough for GPSHelper.isOpen to report false.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(GPSHelper.isOpen(app));
    }

    @Test
    public void attachmentsLiveInTheAttachmentFolder() {
        String path = AttachmentHelper.getFilePath("voice.amr");
        assertTrue(path, path.endsWith("/ForestManager/attachment/voice.amr"));
        assertTrue(new File(AttachmentHelper.rootPath).isDirectory());
        assertEquals("voice.amr", AttachmentHelper.getFileName(path));
        // With storage unmounted, createFile gives null. Once storage is mounted again, it creates
        // the file at the path getFilePath returned.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(AttachmentHelper.createFile("voice.amr"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(path, AttachmentHelper.createFile("voice.amr").getAbsolutePath());
    }

    @Test
    public void tipsGroupView_checksOneTagAtATime() {
        TipsGroupView tips = new TipsGroupView(RuntimeEnvironment.getApplication());
        // In single-check mode, checking a second tag unchecks the first: after taps on tags 1 and
        // 3, only item 3 stays checked.
        tips.setIsSingleCheck(true);
        List<TipsItem> items = new ArrayList<>();
        for (String name : Arrays.asList("火情", "病虫害", "乱砍滥伐", "非法占用林地", "野生动物", "其他")) {
            items.add(new TipsItem(name, name));
        }
        tips.initViews(items, null);

        List<TextView> tags = new ArrayList<>();
        // The tags are laid out in rows of LinearLayouts, so the rows are flattened into one list
        // matching the order of items.
        for (int i = 0; i < tips.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) tips.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                tags.add((TextView) row.getChildAt(j));
            }
        }
        assertEquals(6, tags.size());
        tags.get(1).performClick();
        tags.get(3).performClick();
        assertFalse(items.get(1).isChecked);
        assertTrue(items.get(3).isChecked);
    }
}
