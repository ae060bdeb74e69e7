/*
 * Opens the shared call screen for a video call. Both static starters build their intent through
 * BaseCallActivity's helpers with this class as the target, and getCallType tells the base class
 * to run the call as video.
 */
package com.brarilin.glt.trtccalling.ui.videocall;

import android.content.Context;

import com.brarilin.glt.trtccalling.model.TRTCCalling;
import com.brarilin.glt.trtccalling.ui.BaseCallActivity;

import java.util.List;

/**
 * 视频通话
 */
public class TRTCVideoCallActivity extends BaseCallActivity {

    /**
     * Subclassed so callers pass this screen's own user type; it adds no fields to CallUser.
     */
    public static class UserInfo extends CallUser {
    }

    public static void startCallSomeone(Context context, UserInfo selfInfo, List<UserInfo> callUserInfoList) {
        context.startActivity(callIntent(context, TRTCVideoCallActivity.class, selfInfo, callUserInfoList));
    }

    public static void startBeingCall(Context context, UserInfo selfInfo, UserInfo callUserInfo,
                                      List<UserInfo> otherInvitingUserInfoList) {
        context.startActivity(beingCallIntent(context, TRTCVideoCallActivity.class, selfInfo, callUserInfo));
    }

    @Override
    protected int getCallType() {
        return TRTCCalling.TYPE_VIDEO_CALL;
    }
}
