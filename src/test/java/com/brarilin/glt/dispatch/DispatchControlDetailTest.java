/*
 * Drives ControlDetailActivity end to end against a logged-in server holding one dispatch with
 * twelve process rows. The steps run in order. The map page loads and is then sent the dispatch's
 * point. The process list pages in ten rows at a time, newest first. A row and the detail,
 * personnel, collection and reply buttons each start the right screen carrying this dispatch's id.
 * The ten-second refresh and a reply's OK result both reload page one. Each step relies on the
 * list and clock state left by the one before. The last step moves the clock on and feeds a
 * location fix to the map.
 */
package com.brarilin.glt.dispatch;

import static com.brarilin.glt.dispatch.DispatchSupport.fixUntil;
import static com.brarilin.glt.dispatch.DispatchSupport.idle;
import static com.brarilin.glt.dispatch.DispatchSupport.loggedIn;
import static com.brarilin.glt.dispatch.DispatchSupport.newDispatch;
import static com.brarilin.glt.dispatch.DispatchSupport.pageFinished;
import static com.brarilin.glt.ShellHost.row;
import static com.brarilin.glt.ShellHost.waitUntil;
import static com.brarilin.glt.dispatch.DispatchSupport.web;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brarilin.glt.R;
import com.brarilin.glt.adapter.DispatchAdapter;
import com.brarilin.glt.network.bean.dispatch.DispatchingProcessDataRows;
import com.brarilin.glt.ui.control.ControlDetailActivity;
import com.brarilin.glt.ui.control.collection.DataCollectionActivity;
import com.brarilin.glt.ui.control.detail.DispatchDetailActivity;
import com.brarilin.glt.ui.control.reply.DispatchReplyActivity;
import com.brarilin.glt.ui.web.CustomWebActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;
import standin.Store;

/** Job 1: a dispatch's map and process list (ControlDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class DispatchControlDetailTest {

    /**
     * Appends a type 1 process row with a fresh id to the dispatch and returns it. The add is made
     * under the store's monitor, so it cannot interleave with other code that synchronizes on the
     * same store.
     */
    private static Store.ProcessRow addRow(StandInServer server, Store.Dispatch d, String description) {
        Store.ProcessRow r = new Store.ProcessRow();
        r.id = String.valueOf(server.store.newId());
        r.type = "1";
        r.name = "护林员张三";
        r.description = description;
        r.createdTime = "2026-12-14 10:00:00";
        synchronized (server.store) {
            d.rows.add(r);
        }
        return r;
    }

    @Test
    public void theMapThePagedListTheFixThePagesAndTheReloadAfterAReply() {
        StandInServer server = loggedIn();
        Store.Dispatch d = newDispatch(server);
        // Twelve rows make two pages, ten on the first and two on the second, so the paging step
        // below can see both.
        for (int i = 1; i <= 12; i++) addRow(server, d, "第" + i + "条");
        // Fine location is granted before the activity is built, so the screen starts with it in
        // place for the position step at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The point extra reaches the map unchanged, inside the setMapPoint call checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlDetailActivity.class)
                .putExtra("dispatchID", d.id).putExtra("point", "point(116.4,39.9)");
        ControlDetailActivity screen = Robolectric.buildActivity(ControlDetailActivity.class, intent).setup().get();

        // the map page, and its point once the page has loaded
        WebView map = screen.findViewById(R.id.web_view);
        // Until the page reports finished, the only load is the map page itself, so the point call
        // has to wait for pageFinished.
        assertEquals("http://service.example:8004/ForestApp/h5/Pages/DispatchingCommand/pages/DispatchingMap.html",
                web(map).getLastLoadedUrl());
        pageFinished(map);
        assertEquals("javascript:DispatchingCommandMap.setMapPoint(point(116.4,39.9))", web(map).getLastLoadedUrl());

        // page 1 (newest first), then page 2 when the last row shows
        RecyclerView list = screen.findViewById(R.id.dispatch_details);
        DispatchAdapter adapter = (DispatchAdapter) list.getAdapter();
        // The list loads asynchronously, so the test waits for page one's ten rows. Row 0 holding
        // the twelfth description shows the newest-first order.
        waitUntil("page 1", () -> adapter.getData().size() == 10);
        assertEquals("第12条", adapter.getData().get(0).getDescription());
        // Binding row 9, the last of page one, triggers the next page. Its two rows make twelve,
        // and the oldest ends up at index 11.
        row(list, 9);
        waitUntil("page 2", () -> adapter.getData().size() == 12);
        assertEquals("第1条", adapter.getData().get(11).getDescription());

        // a row opens its detail
        row(list, 0).performClick();
        // The click must start DispatchDetailActivity with the clicked row's ID under the "id"
        // extra.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DispatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(adapter.getData().get(0).getID(), detail.getStringExtra("id"));

        // the refresh every 10 s goes back to page 1
        addRow(server, d, "第13条");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil("the refresh", () -> adapter.getData().get(0).getDescription().equals("第13条"));

        // 详情 and 人员 open the web pages of this dispatch
        idle();
        // idle drains pending work before each click. The detail button must then start
        // CustomWebActivity with the details page URL built from type=1 and this dispatch's id.
        screen.findViewById(R.id.ll_detail).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://service.example:8004/ForestApp/h5/Pages/DispatchingCommand/pages/DispatchingCommandDetails.html?type=1&id=" + d.id,
                page.getStringExtra("url"));
        idle();
        // The personnel button follows the same pattern, with the participant page, type=1 and the
        // dispatch id.
        screen.findViewById(R.id.ll_personnel_information).performClick();
        assertEquals("http://service.example:8004/ForestApp/h5/Pages/DispatchingCommand/pages/DispatchingParticipant.html?type=1&id=" + d.id,
                shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        // a reply and a collection done in their screens reload the list
        idle();
        // Both the collection and the reply screens receive the dispatch id under the "commandID"
        // extra.
        screen.findViewById(R.id.ll_data_collection).performClick();
        Intent collection = shadowOf(screen).getNextStartedActivity();
        assertEquals(DataCollectionActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(d.id, collection.getStringExtra("commandID"));
        idle();
        screen.findViewById(R.id.ll_reply).performClick();
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(DispatchReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(d.id, reply.getStringExtra("commandID"));
        // The fourteenth row is added before the reply's RESULT_OK is delivered, and no time
        // passes here, so only the reload triggered by that result can put it on top.
        addRow(server, d, "第14条");
        shadowOf(screen).receiveResult(reply, Activity.RESULT_OK, null);
        waitUntil("the reload", () -> adapter.getData().get(0).getDescription().equals("第14条"));
        DispatchingProcessDataRows newest = adapter.getData().get(0);
        // The reloaded newest row keeps the type "1" that addRow gave it.
        assertEquals("1", newest.getType());

        // the position every 60 s goes to the page (last: the 50 s the clock jumps here fire five
        // refreshes at once, which overlap as they never do on a device and race for the page counter)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // The first 10 s plus these 50 s bring the clock to the 60 s position timer. fixUntil is
        // given 116.41, 39.91 and waits for the map to receive setLocationPoint with exactly those
        // numbers.
        fixUntil("the position on the map", 116.41, 39.91,
                () -> "javascript:DispatchingCommandMap.setLocationPoint(point(116.41,39.91))".equals(web(map).getLastLoadedUrl()));
    }
}
