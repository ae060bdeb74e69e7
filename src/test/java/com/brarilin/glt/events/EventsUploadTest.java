/*
 * Runs one end-to-end event report from the home screen against StandInServer. The test follows
 * the tap from HuLinYuanMainActivity to the type picker and on to ReportEventActivity, launching
 * each screen by hand from the Intent its predecessor started. A photo is taken through the
 * EventsCamera shadow and a description is typed before the report is submitted. The report is
 * first stored locally as an event row plus one photo row. PatrolJobSchedulerShadow holds the
 * upload work until runQueuedWork delivers it. After that, the server must hold the text and the
 * exact photo bytes, and both local rows must be gone.
 */
package com.brarilin.glt.events;

import static com.brarilin.glt.events.EventsSupport.devices;
import static com.brarilin.glt.events.EventsSupport.idle;
import static com.brarilin.glt.ShellHost.closeAll;
import static com.brarilin.glt.ShellHost.launch;
import static com.brarilin.glt.events.EventsSupport.loggedIn;
import static com.brarilin.glt.ShellHost.row;
import static com.brarilin.glt.ui.patrol.PatrolTestSupport.runQueuedWork;
import static com.brarilin.glt.events.EventsSupport.takePhoto;
import static com.brarilin.glt.ShellHost.pauseBetweenTaps;
import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.brarilin.glt.R;
import com.brarilin.glt.ui.patrol.PatrolJobSchedulerShadow;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.brarilin.glt.ui.patrol.reportevent.ReportEventActivity;
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;
import standin.Store;

/** Job 3: the upload of a reported event. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EventsCamera.class, PatrolJobSchedulerShadow.class})
public class EventsUploadTest {

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void anEventReportedFromTheHomeScreenIsUploadedWithItsPhotoAndItsRowsCleared() throws Exception {
        // loggedIn returns the server the app talks to, and the uploaded event is read back from
        // it at the end.
        StandInServer server = loggedIn();
        devices();
        // A null Intent launches the home screen as if opened directly.
        HuLinYuanMainActivity home = launch(HuLinYuanMainActivity.class, null);

        home.findViewById(R.id.item_event_report).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The home tap only records the started Intent, which must mark its origin as
        // FROM_MAIN_ACTIVITY under EXTRA_FORM.
        assertEquals(SelectEventTypeActivity.FROM_MAIN_ACTIVITY, pick.getIntExtra(SelectEventTypeActivity.EXTRA_FORM, -1));
        SelectEventTypeActivity types = launch(SelectEventTypeActivity.class, pick);
        RecyclerView list = types.findViewById(R.id.recyclerEvents);
        waitUntil("the type list", () -> list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.llEventType).performClick();
        // The report screen is built from the Intent the picker started after the row tap, so it
        // receives the chosen type.
        ReportEventActivity report = launch(ReportEventActivity.class, shadowOf(types).getNextStartedActivity());

        takePhoto(report);
        // The path of the first photo in the adapter is kept so its file bytes can be compared
        // with what the server received.
        String photo = ((com.brarilin.glt.adapter.PhotoAdapter) ((RecyclerView) report.findViewById(R.id.recyclerPhoto))
                .getAdapter()).getData().get(0).getFilePath();
        ((EditText) report.findViewById(R.id.etDesc)).setText("倒木挡路");
        // the home screen's subscriber takes one report every 500 ms
        pauseBetweenTaps();
        // Submitting only queues work locally; nothing reaches the server until the captured work
        // is run.
        report.findViewById(R.id.btnReport).performClick();
        idle();

        // queued: the event row and its photo row, then the upload work
        waitUntil("the queued event", () -> DBHelper.getInstance().getAttachmentDao().getNotPatrollingEventList(2).size() == 1);
        // The uuid of the single queued event keys its attachment rows. The same argument 2 is
        // passed to both DAO queries.
        String uid = DBHelper.getInstance().getAttachmentDao().getNotPatrollingEventList(2).get(0).uuid;
        assertEquals(1, DBHelper.getInstance().getAttachmentDao().getFileTypeList(uid, 2).size());
        // The upload is handed to JobScheduler, where the shadow records its Intent in WORK.
        waitUntil("the upload work", () -> !PatrolJobSchedulerShadow.WORK.isEmpty());

        // Delivers the captured work to its service, which performs the upload in this test.
        runQueuedWork();

        Store.Event event = server.event(uid);
        assertEquals("倒木挡路", event.description);
        assertEquals(1, event.media.size());
        assertEquals("image", event.media.get(0).kind);
        // The photo must arrive byte for byte as written on disk, not just as some image.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), event.media.get(0).bytes);
        // A successful upload deletes both the event row and its attachment rows.
        assertTrue(DBHelper.getInstance().getAttachmentDao().getNotPatrollingEventList(2).isEmpty());
        assertTrue(DBHelper.getInstance().getAttachmentDao().getFileTypeList(uid, 2).isEmpty());
    }
}
