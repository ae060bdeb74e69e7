/*
 * Keeps one process-wide meeting session on top of CloudHub. login records the user id,
 * enterMeeting needs that id and records the room, and leaveMeeting and logout undo these in
 * reverse order. Calling enterMeeting before a successful login yields CloudHub.ERR_NOT_SIGNED_IN.
 * Member events from CloudHub reach the current delegate through one listener object, and each
 * action reports its code and a message to an optional callback.
 */
package com.brarilin.glt.trtcmeeting.model;

import android.content.Context;

import com.tencent.cloudhub.CloudHub;

import java.util.List;

/**
 * Meetings over the Tencent cloud: the signed-in user enters one room at a time.
 */
public class TRTCMeeting {

    /**
     * Created lazily by sharedInstance. destroySharedInstance only drops the reference, so the
     * next sharedInstance call builds a fresh object with no user, room or delegate.
     */
    private static TRTCMeeting sInstance;

    private String mUserId;
    /**
     * A value of 0 stands for no room, and leaveMeeting skips the exit call while it is 0.
     */
    private int mRoomId;
    private TRTCMeetingDelegate mDelegate;

    /**
     * One listener is handed to every enterRoom call. It forwards to whichever delegate is set
     * when the event arrives, and it drops the event while none is set.
     */
    private final CloudHub.RoomListener mRoomListener = new CloudHub.RoomListener() {
        @Override
        public void onMemberEntered(int roomId, String userId) {
            if (mDelegate != null) {
                mDelegate.onUserEnterRoom(userId);
            }
        }

        @Override
        public void onMemberLeft(int roomId, String userId) {
            if (mDelegate != null) {
                mDelegate.onUserLeaveRoom(userId);
            }
        }
    };

    /**
     * Synchronized so that two first calls can't each create an instance.
     */
    public static synchronized TRTCMeeting sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCMeeting();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        sInstance = null;
    }

    public void setDelegate(TRTCMeetingDelegate delegate) {
        mDelegate = delegate;
    }

    public void login(int sdkAppId, String userId, String userSig, TRTCMeetingCallback.ActionCallback callback) {
        // mUserId changes only on success, so a failed login keeps any earlier signed-in user.
        int code = CloudHub.get().login(sdkAppId, userId, userSig);
        if (code == CloudHub.OK) {
            mUserId = userId;
        }
        if (callback != null) {
            callback.onCallback(code, code == CloudHub.OK ? "login success" : "login failed");
        }
    }

    public void logout(TRTCMeetingCallback.ActionCallback callback) {
        if (mUserId != null) {
            // Leaves the room first, because exitRoom needs the user id that is cleared two lines
            // below.
            leaveMeeting(null);
            CloudHub.get().logout(mUserId);
            mUserId = null;
        }
        if (callback != null) {
            callback.onCallback(0, "logout success");
        }
    }

    /** Enters the room with this number; the first one in opens it. */
    public void enterMeeting(int roomId, TRTCMeetingCallback.ActionCallback callback) {
        // Without a signed-in user, CloudHub is not called at all and the error code goes straight
        // to the callback.
        int code = mUserId == null ? CloudHub.ERR_NOT_SIGNED_IN
                : CloudHub.get().enterRoom(roomId, mUserId, mRoomListener);
        if (code == CloudHub.OK) {
            mRoomId = roomId;
        }
        if (callback != null) {
            callback.onCallback(code, code == CloudHub.OK ? "enter room success" : "not logged in");
        }
    }

    public void leaveMeeting(TRTCMeetingCallback.ActionCallback callback) {
        if (mRoomId != 0) {
            CloudHub.get().exitRoom(mRoomId, mUserId);
            mRoomId = 0;
        }
        if (callback != null) {
            callback.onCallback(0, "leave room success");
        }
    }

    /** The users in the room, this user included. */
    public List<String> getUserIdList() {
        // Asks CloudHub on every call; the list is not cached here.
        return CloudHub.get().roomMembers(mRoomId);
    }
}
