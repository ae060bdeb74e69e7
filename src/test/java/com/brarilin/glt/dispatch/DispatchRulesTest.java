/*
 * Checks what the dispatch screens refuse, drop and show. A collection without media is refused
 * with a toast, and a video event without a file adds nothing. A server refusal for an unknown
 * dispatch is toasted while the screen stays open. A reply of only spaces is refused before
 * anything is stored. An entry without files or a coordinate shows its type as the title and hides
 * both the media list and the map.
 */
package com.brarilin.glt.dispatch;

import static com.brarilin.glt.dispatch.DispatchSupport.capturedFile;
import static com.brarilin.glt.dispatch.DispatchSupport.idle;
import static com.brarilin.glt.dispatch.DispatchSupport.loggedIn;
import static com.brarilin.glt.dispatch.DispatchSupport.newDispatch;
import static com.brarilin.glt.dispatch.DispatchSupport.toasted;
import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.ui.control.collection.DataCollectionActivity;
import com.brarilin.glt.ui.control.detail.DispatchDetailActivity;
import com.brarilin.glt.ui.control.reply.DispatchReplyActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/** The rules the dispatch screens rest on: what they refuse, what they drop, how they show a server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class DispatchRulesTest {

    @Test
    public void aCollectionNeedsAFileDropsACancelledVideoAndShowsTheServersRefusal() throws Exception {
        loggedIn();
        // No dispatch has this id, so a submit that passes the screen's own checks is refused by
        // the server. The address is typed in by hand so that the refusal cannot come from a
        // missing address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataCollectionActivity.class).putExtra("commandID", "no-such-dispatch");
        DataCollectionActivity screen = Robolectric.buildActivity(DataCollectionActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_coordinates)).setText("青山村");

        // A video event with a null file is dropped, leaving the list empty, so the submit is
        // refused locally with the needs-media toast.
        EventBus.getDefault().post(new MediaEvent(3, null));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_photos)).getAdapter().getItemCount());
        screen.findViewById(R.id.btn_collection).performClick();
        assertTrue(toasted("至少添加一个图片或视频"));

        // With one photo the local check passes and the request goes out. The server's message is
        // toasted and the screen does not finish.
        EventBus.getDefault().post(new MediaEvent(2, capturedFile("rule.jpg")));
        screen.findViewById(R.id.btn_collection).performClick();
        waitUntil("the refusal", () -> toasted("调度不存在"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aReplyNeedsText() {
        StandInServer server = loggedIn();
        Store.Dispatch d = newDispatch(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispatchReplyActivity.class).putExtra("commandID", d.id);
        DispatchReplyActivity screen = Robolectric.buildActivity(DispatchReplyActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_description)).setText("   ");

        // Text of only spaces counts as empty, so the reply is refused with a toast.
        screen.findViewById(R.id.btn_reply).performClick();

        assertTrue(toasted("请输入描述信息！"));
        // idle lets any pending work run before the test confirms that no row was stored.
        idle();
        assertTrue(d.rows.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEntryWithoutFilesShowsItsTypeAndWithoutAPointNoMap() {
        StandInServer server = loggedIn();
        Store.ProcessRow dispatched = new Store.ProcessRow();
        dispatched.id = String.valueOf(server.store.newId());
        // An entry of type 0 is shown with the title 调度.
        dispatched.type = "0";
        dispatched.name = "监管员李四";
        dispatched.description = "请核查";
        dispatched.createdTime = "2026-12-14 08:00:00";
        Store.Dispatch d = newDispatch(server);
        synchronized (server.store) {
            d.rows.add(dispatched);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispatchDetailActivity.class).putExtra("id", dispatched.id);
        DispatchDetailActivity screen = Robolectric.buildActivity(DispatchDetailActivity.class, intent).setup().get();

        TextView title = screen.findViewById(R.id.tv_title);
        waitUntil("the entry", () -> "调度".contentEquals(title.getText()));
        assertEquals(View.VISIBLE, title.getVisibility());
        // With no media and no coordinate, both the media list and the map are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.media_message).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.web_view).getVisibility());
    }
}
