/*
 * Exposes app actions to script running in a web page: each @JavascriptInterface method turns a
 * call from the page into an Android screen launch, for a patrol task, an audio or video call, or
 * a meeting. The caller's identity for calls and quick meetings is read from ProfileManager's
 * current user model at call time. mContext is the context that starts most of these screens.
 */
package com.brarilin.glt.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.db.UserRoleType;
import com.brarilin.glt.network.bean.login.LoginData;
import com.brarilin.glt.trtccalling.ProfileManager;
import com.brarilin.glt.trtccalling.UserModel;
import com.brarilin.glt.trtccalling.ui.audiocall.TRTCAudioCallActivity;
import com.brarilin.glt.trtccalling.ui.videocall.TRTCVideoCallActivity;
import com.brarilin.glt.trtcmeeting.ui.CreateMeetingActivity;
import com.brarilin.glt.trtcmeeting.ui.MeetingMainActivity;
import com.brarilin.glt.ui.patrol.PatrolVersion2Activity;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class JavaScriptinterface {
    /**
     * Context given by the creator; startPatrolActivity casts it to Activity, so that method
     * relies on an Activity being passed.
     */
    Context mContext;

    public JavaScriptinterface(Context c){
        mContext = c;
    }

    //h5开启巡护任务
    @JavascriptInterface
    public void startPatrolActivity(){
        Log.e("startPatrolActivity","startPatrolActivity");
        MLog.report(MLog.LogType.H5,"start a patrol task.");

        // When the user's organization code passes canShowPatrolTab, the hosting activity is
        // finished and no patrol screen starts; otherwise PatrolVersion2Activity is opened.
        if(UserRoleType.canShowPatrolTab(LoginData.getLoginData().getOrgnaizationCode())){
            if(mContext != null)
                ((Activity)mContext).finish();
            return;
        }

        Intent intent = new Intent(mContext,PatrolVersion2Activity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void AudioCall(String phone) {
        //语音通话
        TRTCAudioCallActivity.UserInfo userInfo = new TRTCAudioCallActivity.UserInfo();
        UserModel userModel = ProfileManager.getInstance().getUserModel();
        userInfo.userId = userModel.userId;

        // The number from the page is compared with the signed-in user's id, so a call to one's
        // own id is refused with a toast before any call screen opens.
        if (phone.equals(userInfo.userId)) {
            ToastUtils.show("不能呼叫自己");
            return;
        }

        userInfo.userAvatar = userModel.userAvatar;
        userInfo.userName = userModel.userName ;

        List<TRTCAudioCallActivity.UserInfo> userInfoList = new ArrayList<>();
        TRTCAudioCallActivity.UserInfo otherUserInfo = new TRTCAudioCallActivity.UserInfo();
        // The callee is known only by the number from the page, used as both id and display name,
        // and the list always holds exactly one callee.
        otherUserInfo.userId = phone;
        otherUserInfo.userName = phone;
        userInfoList.add(otherUserInfo);
        com.blankj.utilcode.util.ToastUtils.showShort("语音呼叫:" + otherUserInfo.userName);
        TRTCAudioCallActivity.startCallSomeone(mContext, userInfo, userInfoList);
        Log.d("AudioCall", "AudioCall_Success!");
    }

    @JavascriptInterface
    public void VideoCall(String phone) {
        //视频通话
        TRTCVideoCallActivity.UserInfo userInfo = new TRTCVideoCallActivity.UserInfo();
        UserModel userModel = ProfileManager.getInstance().getUserModel();
        userInfo.userId = userModel.userId;

        // Same self-call guard and single-callee list as AudioCall, but this opens the video call
        // screen.
        if (phone.equals(userInfo.userId)) {
            ToastUtils.show("不能呼叫自己");
            return;
        }

        userInfo.userAvatar = userModel.userAvatar;
        userInfo.userName = userModel.userName;

        List<TRTCVideoCallActivity.UserInfo> userInfoList = new ArrayList<>();
        TRTCVideoCallActivity.UserInfo otherUserInfo = new TRTCVideoCallActivity.UserInfo();
        otherUserInfo.userId = phone;
        otherUserInfo.userName = phone;
        userInfoList.add(otherUserInfo);
        com.blankj.utilcode.util.ToastUtils.showShort("视频呼叫:" + otherUserInfo.userName);
        TRTCVideoCallActivity.startCallSomeone(mContext, userInfo, userInfoList);

        Log.d("VideoCall", "VideoCall_Success!");
    }

    @JavascriptInterface
    public void gotoJoinMeeting() {
        //加入会议
        Intent intent = new Intent(mContext, CreateMeetingActivity.class);
        // The intent is started from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is needed for the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getApplication().startActivity(intent);
    }

    @JavascriptInterface
    public void gotoQuickMeeting() {
        //快速会议
        Random random = new Random();
        // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, so adding 1 yields a room id from 1 to
        // 2147483647 without overflow.
        int roomId = random.nextInt(Integer.MAX_VALUE) + 1;
        String userId = ProfileManager.getInstance().getUserModel().userId;
        String userName = ProfileManager.getInstance().getUserModel().userName;
        String userAvatar = ProfileManager.getInstance().getUserModel().userAvatar;

        MeetingMainActivity.enterRoom(mContext, roomId, userId, userName, userAvatar, true, true, 1, 0);
    }
}
