/*
 * Runs one audio or video call screen on the shared TRTCCalling instance, either as an outgoing
 * call to a list of users or as the answer to one caller's invitation. The static intent builders
 * pick the case through the type extra. onCreate reads it back to choose the buttons and, for an
 * outgoing call, starts the waiting ring and sends the invitation. Button taps and delegate events
 * both lead to stopRinging and end, and mEnded tells onDestroy whether the call still has to be
 * hung up. Subclasses supply only the call type through getCallType.
 */
package com.brarilin.glt.trtccalling.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.trtccalling.model.TRTCCalling;
import com.brarilin.glt.trtccalling.model.TRTCCallingDelegate;
import com.brarilin.glt.trtccalling.model.impl.TRTCCallingImpl;
import com.brarilin.glt.util.toast.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The audio and video call screens: calls the given users, or answers an invitation.
 */
public abstract class BaseCallActivity extends AppCompatActivity {

    /** Values of the "type" extra; the incoming-call notification sets 1. */
    public static final int TYPE_BEING_CALLED = 1;
    public static final int TYPE_CALL = 2;

    private static final String PARAM_TYPE = "type";
    private static final String PARAM_SELF_INFO = "self_info";
    private static final String PARAM_USER = "user_model";
    private static final String PARAM_BEINGCALL_USER = "beingcall_user_model";
    /** Posted by TRTCIncomingCallDelegateImpl while the invitation rings. */
    private static final int NOTIFICATION_RINGING_ID = 1001;

    /** What the screens' UserInfo classes carry. */
    public static class CallUser implements Serializable {
        public String userId;
        public String userAvatar;
        public String userName;
    }

    private TRTCCalling mTRTCCalling;
    private int mType;
    private List<CallUser> mRemoteUsers;
    /**
     * Set by end() once the call was closed through a button or a delegate event; onDestroy hangs
     * up only while it is still false.
     */
    private boolean mEnded;
    private TextView mStatusView;
    private View mAcceptView;
    private View mRejectView;
    private View mHangupView;

    /**
     * Builds the outgoing-call intent; the list is copied into an ArrayList because the extra must
     * be Serializable and the caller's list type need not be.
     */
    protected static Intent callIntent(Context context, Class<?> screen, CallUser selfInfo,
                                       List<? extends CallUser> callUserInfoList) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(PARAM_TYPE, TYPE_CALL);
        intent.putExtra(PARAM_SELF_INFO, selfInfo);
        intent.putExtra(PARAM_USER, new ArrayList<CallUser>(callUserInfoList));
        return intent;
    }

    /**
     * Builds the incoming-call intent with the single caller; onCreate wraps that caller into a
     * one-element list so both cases share mRemoteUsers.
     */
    protected static Intent beingCallIntent(Context context, Class<?> screen, CallUser selfInfo,
                                            CallUser callUserInfo) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(PARAM_TYPE, TYPE_BEING_CALLED);
        intent.putExtra(PARAM_SELF_INFO, selfInfo);
        intent.putExtra(PARAM_BEINGCALL_USER, callUserInfo);
        return intent;
    }

    /** TRTCCalling.TYPE_AUDIO_CALL or TYPE_VIDEO_CALL. */
    protected abstract int getCallType();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_call);
        TextView userView = findViewById(R.id.tv_call_user);
        mStatusView = findViewById(R.id.tv_call_status);
        mAcceptView = findViewById(R.id.btn_call_accept);
        mRejectView = findViewById(R.id.btn_call_reject);
        mHangupView = findViewById(R.id.btn_call_hangup);
        mAcceptView.setOnClickListener(v -> accept());
        mRejectView.setOnClickListener(v -> reject());
        mHangupView.setOnClickListener(v -> hangup());

        mTRTCCalling = TRTCCallingImpl.sharedInstance(this);
        mTRTCCalling.addDelegate(mDelegate);

        Intent intent = getIntent();
        // A missing type extra counts as being called.
        mType = intent.getIntExtra(PARAM_TYPE, TYPE_BEING_CALLED);
        String callName = getCallType() == TRTCCalling.TYPE_VIDEO_CALL ? "视频通话" : "语音通话";
        if (mType == TYPE_BEING_CALLED) {
            // Only the caller is listed; the hang-up button stays hidden until accept() shows it.
            mRemoteUsers = Collections.singletonList((CallUser) intent.getSerializableExtra(PARAM_BEINGCALL_USER));
            mStatusView.setText("邀请你" + callName);
            mHangupView.setVisibility(View.GONE);
        } else {
            // The unchecked cast relies on callIntent having stored an ArrayList of CallUser.
            mRemoteUsers = (List<CallUser>) intent.getSerializableExtra(PARAM_USER);
            mStatusView.setText("正在等待对方接受邀请");
            mAcceptView.setVisibility(View.GONE);
            mRejectView.setVisibility(View.GONE);
        }
        List<String> names = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        for (CallUser user : mRemoteUsers) {
            // A user without a name shows their id: a user named Ann and one with id u2 but no
            // name are joined to Ann、u2.
            names.add(TextUtils.isEmpty(user.userName) ? user.userId : user.userName);
            userIds.add(user.userId);
        }
        userView.setText(TextUtils.join("、", names));

        // Only a fresh start rings and sends the invitation; a screen recreated after rotation has
        // a saved state and must not invite the same users again.
        if (mType == TYPE_CALL && savedInstanceState == null) {
            RingVibrateHelper.getInstance().startCallWaitingRing(this);
            mTRTCCalling.call(userIds, getCallType());
        }
    }

    /**
     * Switches the buttons to hang-up at once; the in-call status text waits for onUserEnter.
     */
    private void accept() {
        stopRinging();
        mAcceptView.setVisibility(View.GONE);
        mRejectView.setVisibility(View.GONE);
        mHangupView.setVisibility(View.VISIBLE);
        mTRTCCalling.accept();
    }

    private void reject() {
        stopRinging();
        mTRTCCalling.reject();
        // end() marks the call closed before finish(), so onDestroy does not send a second
        // hang-up.
        end();
    }

    private void hangup() {
        stopRinging();
        mTRTCCalling.hangup();
        end();
    }

    private void end() {
        mEnded = true;
        finish();
    }

    /** Stops the ring (and the incoming-call notification) of this call. */
    private void stopRinging() {
        // An invited screen rang with vibration and had the ringing notification posted, so both
        // are stopped; a caller only hears the waiting ring started in onCreate.
        if (mType == TYPE_BEING_CALLED) {
            RingVibrateHelper.getInstance().handleStopRingAndVibrate();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_RINGING_ID);
        } else {
            RingVibrateHelper.getInstance().stopCallWaitingRing();
        }
    }

    /**
     * Returns the display name of the matching user, or the id itself when no listed user with
     * that id has a non-empty name.
     */
    private String nameOf(String userId) {
        for (CallUser user : mRemoteUsers) {
            if (userId.equals(user.userId) && !TextUtils.isEmpty(user.userName)) {
                return user.userName;
            }
        }
        return userId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is removed on every destroy, including rotation, so the old instance gets
        // no more events; the recreated screen adds its own in onCreate.
        mTRTCCalling.removeDelegate(mDelegate);
        // isFinishing is false for a configuration change, so only a real exit that did not go
        // through end() hangs up.
        if (!mEnded && isFinishing()) {
            // left with back: the call ends too; a rotation keeps it
            stopRinging();
            mTRTCCalling.hangup();
        }
    }

    /**
     * Initialised with the instance, before onCreate runs, so addDelegate never receives null.
     * Events that close the call stop the ring and finish through end(); per-user events only show
     * a toast and leave the screen open.
     */
    private final TRTCCallingDelegate mDelegate = new TRTCCallingDelegate() {
        @Override
        public void onError(int errCode, String errMsg) {
            // Finishes without a message of its own.
            stopRinging();
            end();
        }

        @Override
        public void onInvited(String inviter, List<String> inviteeList, boolean isPstnCall, int callType) {
        }

        @Override
        public void onGroupCallInviteeListUpdate(List<String> userIdList) {
        }

        @Override
        public void onUserEnter(String userId) {
            // A user entering means the call is connected, for the caller and the callee alike, so
            // the ring of either kind stops and only the hang-up button remains.
            stopRinging();
            mStatusView.setText("通话中");
            mAcceptView.setVisibility(View.GONE);
            mRejectView.setVisibility(View.GONE);
            mHangupView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUserLeave(String userId) {
            ToastUtils.show(nameOf(userId) + "已挂断");
        }

        @Override
        public void onReject(String userId) {
            ToastUtils.show(nameOf(userId) + "拒绝了通话");
        }

        @Override
        public void onNoResp(String userId) {
            ToastUtils.show(nameOf(userId) + "无应答");
        }

        @Override
        public void onLineBusy(String userId) {
            ToastUtils.show(nameOf(userId) + "忙线中");
        }

        @Override
        public void onCallingCancel() {
            stopRinging();
            ToastUtils.show("对方已取消通话");
            end();
        }

        @Override
        public void onCallingTimeout() {
            // An unanswered invitation closes the screen silently.
            stopRinging();
            end();
        }

        @Override
        public void onCallEnd() {
            stopRinging();
            end();
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean isVideoAvailable) {
        }

        @Override
        public void onUserVoiceVolume(Map<String, Integer> volumeMap) {
        }
    };
}
