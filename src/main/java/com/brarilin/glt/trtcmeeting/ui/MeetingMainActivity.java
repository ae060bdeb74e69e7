/*
 * Enters the room whose number arrives as an intent extra, lists the member ids one per line, and
 * rebuilds that list each time TRTCMeeting reports someone entering or leaving. It registers as
 * the delegate before entering so no event is lost. On destroy it clears the delegate before
 * leaving the room. A failed entry shows the code and message and closes the screen.
 */
package com.brarilin.glt.trtcmeeting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.trtcmeeting.model.TRTCMeeting;
import com.brarilin.glt.trtcmeeting.model.TRTCMeetingDelegate;
import com.brarilin.glt.util.toast.ToastUtils;

/**
 * 会议: enters the room, shows who is in it, and leaves it.
 */
public class MeetingMainActivity extends AppCompatActivity implements TRTCMeetingDelegate {

    private static final String KEY_ROOM_ID = "room_id";

    private TRTCMeeting mTRTCMeeting;
    private TextView mMembersView;

    /** The room is entered as the user signed in to meetings; camera, microphone and quality have no media to act on. */
    public static void enterRoom(Context context, int roomId, String userId, String userName, String userAvatar,
                                 boolean openCamera, boolean openAudio, int audioQuality, int videoQuality) {
        Intent starter = new Intent(context, MeetingMainActivity.class);
        // Only the room number travels to the new screen; onCreate reads it back.
        starter.putExtra(KEY_ROOM_ID, roomId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_main);
        // Defaults to 0 when the extra is absent.
        int roomId = getIntent().getIntExtra(KEY_ROOM_ID, 0);
        TextView roomView = findViewById(R.id.tv_room_id);
        roomView.setText("会议号：" + roomId);
        mMembersView = findViewById(R.id.tv_room_members);
        findViewById(R.id.btn_exit_room).setOnClickListener(v -> finish());

        mTRTCMeeting = TRTCMeeting.sharedInstance(this);
        // Set before entering, so membership events raised during entry already reach this screen.
        mTRTCMeeting.setDelegate(this);
        mTRTCMeeting.enterMeeting(roomId, (code, msg) -> {
            if (code == 0) {
                showMembers();
            } else {
                ToastUtils.show("进入会议失败[" + code + "]:" + msg);
                finish();
            }
        });
    }

    private void showMembers() {
        // Rereads the full list instead of patching it, so enter and leave events share one path;
        // for example, members a and b show as two lines.
        mMembersView.setText(TextUtils.join("\n", mTRTCMeeting.getUserIdList()));
    }

    @Override
    public void onUserEnterRoom(String userId) {
        showMembers();
    }

    @Override
    public void onUserLeaveRoom(String userId) {
        showMembers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is cleared first so that no membership callback touches this finishing
        // screen while it leaves the room.
        mTRTCMeeting.setDelegate(null);
        mTRTCMeeting.leaveMeeting(null);
    }
}
