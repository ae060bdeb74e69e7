/*
 * Reacts to incoming call invitations. It resolves the caller's profile asynchronously and, when
 * an activity is in the foreground, starts ringing and vibration. It then posts a high-importance
 * notification that reopens the matching call activity, and launches that activity for an audio
 * call (type 1) or a video call (type 2). The self and caller details go into fields before the
 * notification is built, because the notification intent reads them from there. Errors and failed
 * lookups show a toast, and every other call event is ignored.
 */
package com.brarilin.glt.trtccalling.model.impl;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.StringUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.common.sharePreference.OtherSp;
import com.brarilin.glt.trtccalling.ProfileManager;
import com.brarilin.glt.trtccalling.UserModel;
import com.brarilin.glt.trtccalling.model.TRTCCallingDelegate;
import com.brarilin.glt.trtccalling.ui.RingVibrateHelper;
import com.brarilin.glt.trtccalling.ui.audiocall.TRTCAudioCallActivity;
import com.brarilin.glt.trtccalling.ui.videocall.TRTCVideoCallActivity;
import com.brarilin.glt.util.toast.ToastUtils;

import java.util.List;
import java.util.Map;

public class TRTCIncomingCallDelegateImpl implements TRTCCallingDelegate {

    /**
     * Holds the latest audio-call details for createForegroundNotification's intent. Each audio
     * invite overwrites them.
     */
    private TRTCAudioCallActivity.UserInfo audioSelfUserInfo;
    private TRTCAudioCallActivity.UserInfo audioCallerUserInfo;
    /**
     * Holds the latest video-call details for createForegroundNotification's intent. Each video
     * invite overwrites them.
     */
    private TRTCVideoCallActivity.UserInfo videoSelfUserInfo;
    private TRTCVideoCallActivity.UserInfo videoCallerUserInfo;

    @Override
    public void onError(int errCode, String errMsg) {
        ToastUtils.show(StringUtils.getString(R.string.trtccalling_toast_call_error_msg, errCode, errMsg));
    }

    @Override
    public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, final int callType) {

        // All work runs inside the lookup callback, so nothing rings or opens until the caller's
        // profile resolves.
        ProfileManager.getInstance().getUserInfoByUserId(sponsor,new ProfileManager.GetUserInfoCallback() {
            @Override
            public void onSuccess(final UserModel model) {
                final Activity currentActivity = BaseApplication.getTopActivity();
                // With no top activity, the invite is dropped: no ringing, no notification, no
                // screen.
                if (currentActivity != null) {
                    // 2: video call, 1: audio call
                    if (callType == 2) {
                        // Resets the setKeyIsfrompc flag to "0" before the call screen opens. Call
                        // types other than 1 and 2 skip every step here.
                        OtherSp.getInstance().setKeyIsfrompc("0");
                        RingVibrateHelper vibrateHelper = RingVibrateHelper.getInstance();
                        // getInstance is null-checked, so a missing helper only skips ringing.
                        if (vibrateHelper != null) {
                            vibrateHelper.handleStartRingAndVibrate(currentActivity);
                        }
                        TRTCVideoCallActivity.UserInfo selfInfo = new TRTCVideoCallActivity.UserInfo();
                        // The local user's details come from ProfileManager's current model, while
                        // the caller's details come from the looked-up model.
                        selfInfo.userId = ProfileManager.getInstance().getUserModel().userId;
                        selfInfo.userAvatar = ProfileManager.getInstance().getUserModel().userAvatar;
                        selfInfo.userName = ProfileManager.getInstance().getUserModel().userName;
                        TRTCVideoCallActivity.UserInfo callerInfo = new TRTCVideoCallActivity.UserInfo();
                        callerInfo.userId = model.userId;
                        callerInfo.userAvatar = model.userAvatar;
                        callerInfo.userName = model.userName;
                        // These must be assigned before createForegroundNotification. Otherwise
                        // the notification intent would carry the previous invite's details, or
                        // null.
                        videoSelfUserInfo=selfInfo;
                        videoCallerUserInfo=callerInfo;
                        createForegroundNotification(callType);
                        TRTCVideoCallActivity.startBeingCall(currentActivity, selfInfo, callerInfo, null);
                    } else if (callType == 1) {
                        OtherSp.getInstance().setKeyIsfrompc("0");
                        RingVibrateHelper vibrateHelper = RingVibrateHelper.getInstance();
                        if (vibrateHelper != null) {
                            vibrateHelper.handleStartRingAndVibrate(currentActivity);
                        }
                        TRTCAudioCallActivity.UserInfo selfInfo = new TRTCAudioCallActivity.UserInfo();
                        selfInfo.userId = ProfileManager.getInstance().getUserModel().userId;
                        selfInfo.userAvatar = ProfileManager.getInstance().getUserModel().userAvatar;
                        selfInfo.userName = ProfileManager.getInstance().getUserModel().userName;
                        TRTCAudioCallActivity.UserInfo callerInfo = new TRTCAudioCallActivity.UserInfo();
                        callerInfo.userId = model.userId;
                        callerInfo.userAvatar = model.userAvatar;
                        callerInfo.userName = model.userName;
                        audioSelfUserInfo=selfInfo;
                        audioCallerUserInfo=callerInfo;
                        createForegroundNotification(callType);
                        TRTCAudioCallActivity.startBeingCall(currentActivity, selfInfo, callerInfo, null);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed profile lookup only shows a toast. The call gets no ringing and no
                // screen.
                ToastUtils.show(StringUtils.getString(R.string.trtccalling_toast_call_error_msg, code, msg));
            }
        });


    }

    /**
     * Only errors and invitations are handled. This and every call-progress callback below have
     * empty bodies.
     */
    @Override
    public void onGroupCallInviteeListUpdate(List<String> userIdList) {

    }

    @Override
    public void onUserEnter(String userId) {

    }

    @Override
    public void onUserLeave(String userId) {

    }

    @Override
    public void onReject(String userId) {

    }

    @Override
    public void onNoResp(String userId) {

    }

    @Override
    public void onLineBusy(String userId) {

    }

    @Override
    public void onCallingCancel() {

    }

    @Override
    public void onCallingTimeout() {

    }

    @Override
    public void onCallEnd() {

    }

    @Override
    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {

    }

    @Override
    public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {

    }

    @Override
    public void onUserVoiceVolume(Map<String, Integer> volumeMap) {

    }

    /**
     * Builds and posts the incoming-call notification. The content intent targets the activity
     * that matches calltype and carries the stored self and caller details.
     */
    private void createForegroundNotification(int calltype) {
        NotificationManager mNotificationManager = (NotificationManager) BaseApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O 版本需要设计Channel，大致的行为跟Android API通知设计的一致
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "notification_channel_id_01";
            String CHANNEL_ONE_NAME = "TRTC Foreground Notification";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            // 注册通道，API 等级 26以上才能使用
            if (mNotificationManager != null) {
                // Android applies channel settings only when the channel is first created. Later
                // calls with the same id leave an existing channel's importance and vibration
                // unchanged.
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // This id must match CHANNEL_ONE_ID, or notifications on API 26 and above would post to a
        // channel that was never created. Older versions ignore the id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getApplication(), "notification_channel_id_01");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("音视频通话来电");
        builder.setContentText("您收到一条音视频通话的来电");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Only types 2 and 1 get a content intent. Any other value yields a notification that
        // opens nothing when tapped.
        if (calltype == 2) {
            Intent intent = new Intent(BaseApplication.getApplication(), TRTCVideoCallActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("self_info",videoSelfUserInfo);
            intent.putExtra("beingcall_user_model",videoCallerUserInfo);
            // SINGLE_TOP sends the intent to an existing instance at the top of the task instead
            // of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 is shared with the audio branch. The PendingIntents stay distinct
            // because their target activities differ. FLAG_UPDATE_CURRENT swaps in the newest
            // invite's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        } else if (calltype == 1) {
            Intent intent = new Intent(BaseApplication.getApplication(), TRTCAudioCallActivity.class);
            intent.putExtra("type",1);
            intent.putExtra("self_info",audioSelfUserInfo);
            intent.putExtra("beingcall_user_model",audioCallerUserInfo);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }


        Notification notification = builder.build();
        if (mNotificationManager != null) {
            // Using a fixed id means each new invite replaces the previous ringing notification
            // rather than adding another.
            int NOTIFICATION_RINGING_ID = 1001;
            mNotificationManager.notify(NOTIFICATION_RINGING_ID, notification);
        }
    }
}
