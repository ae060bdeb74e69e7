/*
 * Drives DispatchReplyActivity through picking a member, attaching a photo and submitting. Once
 * the ranger is removed, the supervisor is the dispatch's only participant, so the picker lists
 * exactly one row. The picker is built from the intent the reply screen started, and its result
 * intent is fed back so the reply screen shows the chosen member. A photo event and a description
 * go with the submit. The dispatch's last row is then read back from the server.
 */
package com.brarilin.glt.dispatch;

import static com.brarilin.glt.dispatch.DispatchSupport.capturedFile;
import static com.brarilin.glt.dispatch.DispatchSupport.idle;
import static com.brarilin.glt.dispatch.DispatchSupport.loggedIn;
import static com.brarilin.glt.dispatch.DispatchSupport.newDispatch;
import static com.brarilin.glt.ShellHost.row;
import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.ui.control.reply.AddReplyMemberActivity;
import com.brarilin.glt.ui.control.reply.DispatchReplyActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.Store;

/** Job 4: a reply with members picked from the dispatch's participants, a photo and text (DispatchReplyActivity). */
@RunWith(RobolectricTestRunner.class)
public class DispatchReplyTest {

    @Test
    public void theReplyIsStoredWithItsMembersAndFileAndTheScreenReturnsOk() throws Exception {
        StandInServer server = loggedIn();
        Store.Dispatch d = newDispatch(server);
        Store.Account supervisor = server.account(StandInServer.SUPERVISOR);
        synchronized (server.store) {
            // The ranger is removed under the store's monitor. This leaves one participant, so the
            // picker's single row is the supervisor.
            d.participants.remove(server.account(StandInServer.RANGER));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispatchReplyActivity.class).putExtra("commandID", d.id);
        DispatchReplyActivity screen = Robolectric.buildActivity(DispatchReplyActivity.class, intent).setup().get();

        // the members: this dispatch's participants, one ticked
        screen.findViewById(R.id.iv_add_member).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddReplyMemberActivity.class.getName(), pick.getComponent().getClassName());
        // The started intent is only recorded, not run, so the picker is built from it here.
        AddReplyMemberActivity picker = Robolectric.buildActivity(AddReplyMemberActivity.class, pick).setup().get();
        RecyclerView members = picker.findViewById(R.id.members);
        waitUntil("the participants", () -> members.getAdapter().getItemCount() == 1);
        row(members, 0).performClick();
        idle();
        Button confirm = picker.findViewById(R.id.btn_add_reply_member);
        // The confirm label counts the ticked members, and one click on row 0 gives a count of 1.
        assertEquals("选择(1)", confirm.getText().toString());
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's own result intent is handed to the reply screen as the answer to the pick
        // request.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        RecyclerView repliers = screen.findViewById(R.id.replier);
        assertEquals(supervisor.realName, ((TextView) row(repliers, 0).findViewById(R.id.reply_member)).getText().toString());

        // a photo from the capture screen, the text, and the submit
        EventBus.getDefault().post(new MediaEvent(2, capturedFile("reply.jpg")));
        ((EditText) screen.findViewById(R.id.et_description)).setText("已到达现场");
        idle();
        screen.findViewById(R.id.btn_reply).performClick();
        // Submitting is asynchronous, and the screen finishing is the sign that it completed.
        waitUntil("the result", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Store.ProcessRow row = d.rows.get(d.rows.size() - 1);
        assertEquals("1", row.type);
        assertEquals("已到达现场", row.description);
        // Names and ids are stored as plain strings, and with one member each equals the
        // supervisor's own value.
        assertEquals(supervisor.realName, row.memberNames);
        assertEquals(supervisor.userId, row.memberIds);
        assertEquals(1, row.media.size());
        assertEquals("reply.jpg", row.media.get(0).original);
    }
}
