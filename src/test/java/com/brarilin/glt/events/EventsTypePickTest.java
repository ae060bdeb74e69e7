/*
 * Robolectric tests of SelectEventTypeActivity. After loggedIn, each test launches the picker from
 * the Intent that one of its static starters would send, waits for the type list to fill, and taps
 * a row. The first test starts the picker from patrolling and checks that the tap opens
 * ReportEventActivity carrying the type, the origin and the coordinates, and that the picker then
 * finishes. The second test loads the type tree once online so it is cached. It then reopens the
 * picker with no network and checks that the tap hands the type back as an activity result.
 * tearDown closes every launched screen so none of them outlives its test.
 */
package com.brarilin.glt.events;

import static com.brarilin.glt.events.EventsSupport.intentOf;
import static com.brarilin.glt.ShellHost.closeAll;
import static com.brarilin.glt.ShellHost.launch;
import static com.brarilin.glt.events.EventsSupport.loggedIn;
import static com.brarilin.glt.ShellHost.row;
import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.brarilin.glt.R;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.ui.patrol.reportevent.ReportEventActivity;
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: picking an event type (SelectEventTypeActivity). */
@RunWith(RobolectricTestRunner.class)
public class EventsTypePickTest {

    /**
     * Launches the picker with a prebuilt Intent, so each test decides which starter was used and
     * with what arguments.
     */
    private static SelectEventTypeActivity open(Intent intent) {
        return launch(SelectEventTypeActivity.class, intent);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void theTypeTreeIsListedAndATapOpensTheReportWithTheTypeAndTheFix() {
        loggedIn();
        // intentOf captures the Intent that start would send from a host screen, here with
        // longitude 116.351 and latitude 39.901. The same two numbers are checked on the report
        // Intent below.
        SelectEventTypeActivity screen = open(intentOf(host ->
                SelectEventTypeActivity.start(host, SelectEventTypeActivity.FROM_PATROLLING, 116.351, 39.901, null)));
        RecyclerView list = screen.findViewById(R.id.recyclerEvents);
        // The list fills asynchronously, so the test polls until it has at least one row instead
        // of reading it at once.
        waitUntil("the type list", () -> list.getAdapter().getItemCount() > 0);
        // the tree is cached for offline use
        waitUntil("the cached types", () -> DBHelper.getInstance().getEventTypes() != null);

        // Row 0 is compared with the first cached type below, so the list order must follow the
        // cache order.
        row(list, 0).findViewById(R.id.llEventType).performClick();

        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportEventActivity.class.getName(), report.getComponent().getClassName());
        // The type and the origin are read by literal keys, while the coordinates use
        // ReportEventActivity's constants.
        EventTypeBean.EventTypeData type = (EventTypeBean.EventTypeData) report.getSerializableExtra("EXTRA_EVENT_TYPE");
        assertEquals(DBHelper.getInstance().getEventTypes().get(0).ID, type.ID);
        assertEquals(SelectEventTypeActivity.FROM_PATROLLING, report.getIntExtra("EXTRA_FROM", -1));
        // Both coordinates must survive the Intent to within 1e-9 degrees.
        assertEquals(116.351, report.getDoubleExtra(ReportEventActivity.EXTRA_LONGITUDE, 0), 1e-9);
        assertEquals(39.901, report.getDoubleExtra(ReportEventActivity.EXTRA_LATITUDE, 0), 1e-9);
        // After forwarding the type, the picker finishes itself rather than staying under the
        // report.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineTheCachedTreeIsListedAndForAResultTheTapReturnsTheType() {
        loggedIn();
        // online once, so the tree is cached
        SelectEventTypeActivity online = open(intentOf(host -> SelectEventTypeActivity.startForResult(host, 10000)));
        waitUntil("the cached types", () -> DBHelper.getInstance().getEventTypes() != null);
        // The online screen is closed before the network goes away, so only the offline screen's
        // list is inspected.
        online.finish();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the second picker can only
        // fill from DBHelper's cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectEventTypeActivity offline = open(intentOf(host -> SelectEventTypeActivity.startForResult(host, 10000)));
        RecyclerView list = offline.findViewById(R.id.recyclerEvents);
        // The row count must equal the cached size exactly, which shows the whole tree came from
        // the cache.
        waitUntil("the list from the cache", () -> list.getAdapter().getItemCount() == DBHelper.getInstance().getEventTypes().size());

        // Tapping row 1 rather than row 0 shows that the returned type follows the tapped
        // position.
        row(list, 1).findViewById(R.id.llEventType).performClick();

        // Started for a result with request code 10000, the tap sets RESULT_OK and puts the type
        // on the result Intent instead of starting a report.
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        EventTypeBean.EventTypeData type = (EventTypeBean.EventTypeData) shadowOf(offline).getResultIntent()
                .getSerializableExtra(SelectEventTypeActivity.EXTRA_EVENT_TYPE);
        assertNotNull(type);
        assertEquals(DBHelper.getInstance().getEventTypes().get(1).ID, type.ID);
        assertTrue(offline.isFinishing());
    }
}
