/*
 * Connects the calling screens to CloudHub. login() registers mListener for the user, and every
 * CloudHub call event is relayed to all added delegates. mCallId is the single call the user is
 * in: call() and an incoming invitation set it, accept, reject and hangup act on it, and the end
 * events clear it.
 */
package com.brarilin.glt.trtccalling.model.impl;

import android.content.Context;

import com.brarilin.glt.trtccalling.model.TRTCCalling;
import com.brarilin.glt.trtccalling.model.TRTCCallingDelegate;
import com.tencent.cloudhub.CloudHub;

import java.util.ArrayList;
import java.util.List;

/**
 * TRTCCalling over the Tencent cloud: one signed-in user, one call at a time.
 */
public class TRTCCallingImpl implements TRTCCalling {

    private static TRTCCallingImpl sInstance;

    private final List<TRTCCallingDelegate> mDelegates = new ArrayList<>();
    private String mUserId;
    /** The call being made, ringing or running. */
    private String mCallId;

    /**
     * The context is not used. One instance serves all screens until destroySharedInstance().
     */
    public static synchronized TRTCCalling sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCallingImpl();
        }
        return sInstance;
    }

    /**
     * Only drops the reference; the old instance's login, listener and delegates stay as they
     * were.
     */
    public static synchronized void destroySharedInstance() {
        sInstance = null;
    }

    private final CloudHub.CallListener mListener = new CloudHub.CallListener() {
        @Override
        public void onInvited(String callId, String inviter, List<String> invitees, int callType) {
            // A new invitation replaces any call id already held, so accept() answers the latest
            // invitation.
            mCallId = callId;
            for (TRTCCallingDelegate d : delegates()) {
                d.onInvited(inviter, invitees, false, callType);
            }
        }

        @Override
        public void onEntered(String callId, String userId) {
            for (TRTCCallingDelegate d : delegates()) {
                d.onUserEnter(userId);
            }
        }

        @Override
        public void onRejected(String callId, String userId) {
            for (TRTCCallingDelegate d : delegates()) {
                d.onReject(userId);
            }
        }

        @Override
        public void onNoResponse(String callId, String userId) {
            for (TRTCCallingDelegate d : delegates()) {
                d.onNoResp(userId);
            }
        }

        @Override
        public void onLineBusy(String callId, String userId) {
            for (TRTCCallingDelegate d : delegates()) {
                d.onLineBusy(userId);
            }
        }

        @Override
        public void onCancelled(String callId) {
            // mCallId is cleared before notifying, so a delegate that calls hangup() sends no
            // second hangup.
            endCall(callId);
            for (TRTCCallingDelegate d : delegates()) {
                d.onCallingCancel();
            }
        }

        @Override
        public void onTimeout(String callId) {
            endCall(callId);
            for (TRTCCallingDelegate d : delegates()) {
                d.onCallingTimeout();
            }
        }

        @Override
        public void onLeft(String callId, String userId) {
            for (TRTCCallingDelegate d : delegates()) {
                d.onUserLeave(userId);
            }
        }

        @Override
        public void onEnded(String callId) {
            endCall(callId);
            for (TRTCCallingDelegate d : delegates()) {
                d.onCallEnd();
            }
        }
    };

    private void endCall(String callId) {
        // Only the current call is cleared. An end event for an older call id leaves a newer call
        // in place.
        if (callId.equals(mCallId)) {
            mCallId = null;
        }
    }

    private List<TRTCCallingDelegate> delegates() {
        // Returns a copy, so a delegate may add or remove delegates while being notified without a
        // ConcurrentModificationException.
        return new ArrayList<>(mDelegates);
    }

    private void error(int code, String msg) {
        for (TRTCCallingDelegate d : delegates()) {
            d.onError(code, msg);
        }
    }

    @Override
    public void addDelegate(TRTCCallingDelegate delegate) {
        // Null and duplicate delegates are ignored, so each delegate gets each event once.
        if (delegate != null && !mDelegates.contains(delegate)) {
            mDelegates.add(delegate);
        }
    }

    @Override
    public void removeDelegate(TRTCCallingDelegate delegate) {
        mDelegates.remove(delegate);
    }

    @Override
    public void login(int sdkAppId, String userId, String userSig, ActionCallBack callback) {
        // On failure nothing changes: mUserId and the registered listener stay as they were.
        int code = CloudHub.get().login(sdkAppId, userId, userSig);
        if (code != CloudHub.OK) {
            if (callback != null) {
                callback.onError(code, "login failed");
            }
            return;
        }
        mUserId = userId;
        CloudHub.get().setCallListener(userId, mListener);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void logout(ActionCallBack callback) {
        if (mUserId != null) {
            // Hangs up first, while mUserId is still set, because hangup() passes it to CloudHub.
            hangup();
            CloudHub.get().setCallListener(mUserId, null);
            CloudHub.get().logout(mUserId);
            mUserId = null;
        }
        // Success is reported even when no user was signed in.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void destroy() {
        hangup();
        mDelegates.clear();
    }

    @Override
    public void call(List<String> userIdList, int type) {
        // Not being signed in and a null result from invite() are both reported to delegates as
        // ERR_NOT_SIGNED_IN.
        String callId = mUserId == null ? null : CloudHub.get().invite(mUserId, userIdList, type);
        if (callId == null) {
            error(CloudHub.ERR_NOT_SIGNED_IN, "not logged in");
            return;
        }
        mCallId = callId;
    }

    @Override
    public void accept() {
        // With no invitation the code is ERR_NO_INVITATION. On any failure the call id is dropped
        // and delegates get onError.
        int code = mCallId == null ? CloudHub.ERR_NO_INVITATION : CloudHub.get().accept(mCallId, mUserId);
        if (code != CloudHub.OK) {
            mCallId = null;
            error(code, "the invitation has ended");
        }
    }

    @Override
    public void reject() {
        if (mCallId != null) {
            // Clearing mCallId means a later hangup() or destroy() sends nothing more for this
            // call.
            CloudHub.get().reject(mCallId, mUserId);
            mCallId = null;
        }
    }

    @Override
    public void hangup() {
        if (mCallId != null) {
            CloudHub.get().hangup(mCallId, mUserId);
            mCallId = null;
        }
    }
}
