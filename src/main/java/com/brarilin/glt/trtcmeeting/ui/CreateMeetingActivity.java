/*
 * Reads a meeting number from the text field and rejects anything that is not a positive integer
 * with a toast. Otherwise it opens MeetingMainActivity for that room as the current profile user
 * and closes itself.
 */
package com.brarilin.glt.trtcmeeting.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.brarilin.glt.R;
import com.brarilin.glt.trtccalling.ProfileManager;
import com.brarilin.glt.trtccalling.UserModel;
import com.brarilin.glt.util.toast.ToastUtils;

/**
 * 加入会议: enters the meeting room whose number is typed.
 */
public class CreateMeetingActivity extends AppCompatActivity {

    private EditText mRoomIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting);
        mRoomIdView = findViewById(R.id.et_room_id);
        findViewById(R.id.btn_enter_room).setOnClickListener(v -> enterRoom());
    }

    private void enterRoom() {
        int roomId;
        // Empty or non-numeric text becomes 0, so it is rejected the same way as zero or a
        // negative number; for example, "abc" gives 0 and shows the toast.
        try {
            roomId = Integer.parseInt(mRoomIdView.getText().toString().trim());
        } catch (NumberFormatException e) {
            roomId = 0;
        }
        if (roomId <= 0) {
            ToastUtils.show("请输入正确的会议号");
            return;
        }
        UserModel userModel = ProfileManager.getInstance().getUserModel();
        MeetingMainActivity.enterRoom(this, roomId, userModel.userId, userModel.userName, userModel.userAvatar,
                true, true, 1, 0);
        // Finishing removes this screen, so pressing back from the meeting skips it.
        finish();
    }
}
