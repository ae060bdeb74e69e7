/*
 * End-to-end Robolectric tests of the running patrol screen against a StandInServer. Each test
 * logs in, sets up the devices, presses start on PatrolVersion2Activity and feeds fixes until
 * PatrollingFragment has a location, then works through that fragment's child pages. The first
 * test reports a problem through SelectEventTypeActivity and ReportEventActivity, runs the upload
 * work that PatrolJobSchedulerShadow captured, checks the event on the server and finishes the
 * patrol. The second test attaches a picture to a seeded event and checks the verify list, its
 * detail page and the picture viewer. The patrol field is set by startPatrol and read afterwards
 * to see which activities were started.
 */
package com.brarilin.glt.events;

import static com.brarilin.glt.events.EventsSupport.devices;
import static com.brarilin.glt.events.EventsSupport.fix;
import static com.brarilin.glt.events.EventsSupport.idle;
import static com.brarilin.glt.events.EventsSupport.locationManager;
import static com.brarilin.glt.ShellHost.closeAll;
import static com.brarilin.glt.ShellHost.launch;
import static com.brarilin.glt.events.EventsSupport.loggedIn;
import static com.brarilin.glt.ShellHost.row;
import static com.brarilin.glt.ui.patrol.PatrolTestSupport.runQueuedWork;
import static com.brarilin.glt.events.EventsSupport.takePhoto;
import static com.brarilin.glt.ShellHost.pauseBetweenTaps;
import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.ui.patrol.PatrolJobSchedulerShadow;
import com.brarilin.glt.adapter.PatrolNeedVerifyProblemAdapter;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.ui.patrol.PatrolTaskActivity;
import com.brarilin.glt.ui.patrol.PatrolVersion2Activity;
import com.brarilin.glt.ui.patrol.PatrollingFragment;
import com.brarilin.glt.ui.patrol.forestCampTask.NeedVerifyProblemContainerFragment;
import com.brarilin.glt.ui.patrol.forestCampTask.TaskUploadContainerFragment;
import com.brarilin.glt.ui.patrol.reportevent.ReportEventActivity;
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity;
import com.brarilin.glt.ui.web.CustomWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.StandInServer;
import standin.Store;

/** Jobs 3, 4 and 5 on the patrol screen: its event upload, its actions and the events to verify. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EventsCamera.class, PatrolJobSchedulerShadow.class})
public class EventsPatrolTest {

    // Every fix uses these coordinates, so the intent extras and the stored event can be compared
    // with the patrol's own location.
    private static final double LON = 116.351, LAT = 39.901;

    // Null until startPatrol has run.
    private PatrolTaskActivity patrol;

    /** The patrol home's start button, the patrol screen and a fix: the running patrol. */
    private PatrollingFragment startPatrol() throws Exception {
        PatrolVersion2Activity home = launch(PatrolVersion2Activity.class, null);
        home.findViewById(R.id.started_patrol).performClick();
        // getNextStartedActivity consumes the intent the start button sent, so the patrol screen
        // is launched exactly as the home screen asked.
        patrol = launch(PatrolTaskActivity.class, shadowOf(home).getNextStartedActivity());
        // A first fix is sent before the sheet exists. The loop below keeps sending fixes, because
        // the fragment may start listening only after it is created.
        shadowOf(locationManager()).simulateLocation(fix(LON, LAT));
        waitUntil("the patrolling sheet", () -> patrol.getPatrolFragment() != null);
        PatrollingFragment fragment = patrol.getPatrolFragment();
        waitUntil("the patrol's fix", () -> {
            shadowOf(locationManager()).simulateLocation(fix(LON, LAT));
            return fragment.getLocation() != null;
        });
        return fragment;
    }

    // Returns the first child fragment of the given type. If there is none it throws an
    // AssertionError naming the type, so the test fails with a readable message instead of a null.
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(PatrollingFragment patrolling, Class<T> type) {
        for (Fragment f : patrolling.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @After
    public void tearDown() {
        // Closes every screen launched through ShellHost, so none carries over into the next test.
        closeAll();
    }

    @Test
    public void aProblemUploadedDuringThePatrolIsListedUploadingThenFromTheServerAndFinishingAsksFirst() throws Exception {
        StandInServer server = loggedIn();
        // Permissions, GPS and the camera must be ready before the patrol asks for a location or a
        // photo is taken.
        devices();
        PatrollingFragment patrolling = startPatrol();
        TaskUploadContainerFragment uploads = page(patrolling, TaskUploadContainerFragment.class);
        // Kept so the type picker's extras and the stored event can be checked against the fix the
        // patrol actually used.
        Location patrolFix = patrolling.getLocation();

        // 问题上报: the type picker, with the patrol's fix
        pauseBetweenTaps();
        patrol.findViewById(R.id.btn_problem_upload).performClick();
        Intent pick = shadowOf(patrol).getNextStartedActivity();
        assertEquals(SelectEventTypeActivity.class.getName(), pick.getComponent().getClassName());
        // The default of -1 makes a missing extra fail this check instead of matching by accident.
        assertEquals(SelectEventTypeActivity.FROM_PATROLLING, pick.getIntExtra(SelectEventTypeActivity.EXTRA_FORM, -1));
        assertEquals(patrolFix.getLongitude(), pick.getDoubleExtra("EXTRA_LONGITUDE", 0), 1e-9);
        assertEquals(patrolFix.getLatitude(), pick.getDoubleExtra("EXTRA_LATITUDE", 0), 1e-9);
        SelectEventTypeActivity types = launch(SelectEventTypeActivity.class, pick);
        RecyclerView typeList = types.findViewById(R.id.recyclerEvents);
        // The event types arrive asynchronously, so the first row exists only after the adapter
        // has items.
        waitUntil("the type list", () -> typeList.getAdapter().getItemCount() > 0);
        row(typeList, 0).findViewById(R.id.llEventType).performClick();
        ReportEventActivity report = launch(ReportEventActivity.class, shadowOf(types).getNextStartedActivity());
        takePhoto(report);
        ((EditText) report.findViewById(R.id.etDesc)).setText("林下有烟");
        report.findViewById(R.id.btnReport).performClick();
        // Runs the main-thread work posted by the submit, so the new row is in the list before it
        // is checked.
        idle();

        // listed at once as uploading, then queued for the patrol's upload
        RecyclerView problems = uploads.getView().findViewById(R.id.rv_problem);
        // Exactly one row, and it is still marked 上传中, because no queued work has run yet.
        assertEquals(1, problems.getAdapter().getItemCount());
        assertEquals("上传中", ((TextView) row(problems, 0).findViewById(R.id.tv_status)).getText().toString());
        // The upload is handed to the job scheduler. The test waits until work is queued and then
        // runs it by hand.
        waitUntil("the upload work", () -> !PatrolJobSchedulerShadow.WORK.isEmpty());
        runQueuedWork();

        // the list now comes from the server, which holds the event with its photo
        TextView count = uploads.getView().findViewById(R.id.tv_report_desc);
        // Both the count text and a server status must appear, which shows the list was reloaded
        // from the server and not kept locally.
        waitUntil("the reported list", () -> count.getText().toString().equals("已上报1个问题")
                && "未受理".equals(((TextView) row(problems, 0).findViewById(R.id.tv_status)).getText().toString()));
        Store.Event event = null;
        // The event is found by its description. If none matches, event stays null and the next
        // line throws.
        for (Store.Event e : server.events()) if ("林下有烟".equals(e.description)) event = e;
        assertEquals(1, event.media.size());
        assertEquals(patrolFix.getLatitude(), event.lat, 1e-9);

        // its picture full screen
        row(problems, 0).findViewById(R.id.iv_pic).performClick();
        Intent browse = shadowOf(patrol).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), browse.getComponent().getClassName());
        // The viewer's URL must name the file the server stored for the event.
        assertTrue(browse.getExtras().getString("imgUrl").contains(event.media.get(0).name));

        // 结束巡护 asks, and 是 stops the patrol
        pauseBetweenTaps();
        patrol.findViewById(R.id.btn_finish_task).performClick();
        // The confirmation is a PopupWindow, not a dialog, so it is read from the application
        // shadow.
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        pauseBetweenTaps();
        ask.getContentView().findViewById(R.id.btn_yes).performClick();
        shadowOf(locationManager()).simulateLocation(fix(LON, LAT));
        waitUntil("the patrol to stop", () -> patrol.isFinishing());
        // The fragment's task must have stopped too, not only the screen.
        assertTrue(!patrolling.isTaskRunning());
    }

    @Test
    public void theEventsToVerifyAreListedARowOpensItsDetailPageAndAPictureOpensFullScreen() throws Exception {
        StandInServer server = loggedIn();
        devices();
        // the seeded event to verify, with a picture
        Store.Event toVerify = null;
        // The seeded store is changed under its monitor, because the running server reads the same
        // objects.
        synchronized (server.store) {
            // If no seeded event has this description, toVerify stays null and the lines below
            // throw.
            for (Store.Event e : server.store.events) if ("松树成片枯黄".equals(e.description)) toVerify = e;
            Store.StoredFile picture = new Store.StoredFile();
            picture.name = picture.original = "verify_pine.jpg";
            picture.contentType = "image/jpeg";
            picture.kind = "image";
            picture.bytes = EventsSupport.jpeg();
            // Files are keyed by name, which is the name the viewer URL is expected to end with.
            server.store.files.put(picture.name, picture);
            // The picture is added only when the event has no media, so media that was already
            // seeded is kept.
            if (toVerify.media.isEmpty()) toVerify.media.add(picture);
        }
        PatrollingFragment patrolling = startPatrol();
        NeedVerifyProblemContainerFragment verify = page(patrolling, NeedVerifyProblemContainerFragment.class);

        // the zone refresh (as after an upload) posts RefreshVerifyPatrolEvent
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.brarilin.glt.others.WebRefreshEvent(""));
        RecyclerView list = verify.getView().findViewById(R.id.rv_problem);
        waitUntil("the events to verify", () -> list.getAdapter().getItemCount() > 0);
        List<PatrolEventEntity> rows = ((PatrolNeedVerifyProblemAdapter) list.getAdapter()).getData();
        int position = -1;
        // The row is looked up by id, compared as a string, so the test does not depend on the
        // list's order. When nothing matches, position stays -1 and row() fails.
        for (int i = 0; i < rows.size(); i++) if (String.valueOf(toVerify.id).equals(rows.get(i).getID())) position = i;
        View item = row(list, position);
        assertEquals("松树成片枯黄", ((TextView) item.findViewById(R.id.tv_desc)).getText().toString());

        item.performClick();
        Intent detail = shadowOf(patrol).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), detail.getComponent().getClassName());
        String url = detail.getExtras().getString("url");
        // The URL is passed as the failure message, so a mismatch shows the whole URL.
        assertTrue(url, url.contains("h5/eventHandleDetail.html") && url.endsWith("&id=" + toVerify.id));

        item.findViewById(R.id.iv_pic).performClick();
        Intent browse = shadowOf(patrol).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), browse.getComponent().getClassName());
        assertTrue(browse.getExtras().getString("imgUrl").endsWith("verify_pine.jpg"));
    }
}
