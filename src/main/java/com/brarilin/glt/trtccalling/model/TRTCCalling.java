/*
 * Declares the calling API the screens use: sign in once, add delegates for call events, then
 * call, accept, reject or hang up. The two constants are the call types passed to call() and
 * reported back with invitations.
 */
package com.brarilin.glt.trtccalling.model;

import java.util.List;

/**
 * Audio/video calls between signed-in users. Call events reach the added delegates on the main
 * thread.
 */
public interface TRTCCalling {
    int TYPE_AUDIO_CALL = 1;
    int TYPE_VIDEO_CALL = 2;

    interface ActionCallBack {
        void onError(int code, String msg);

        void onSuccess();
    }

    void addDelegate(TRTCCallingDelegate delegate);

    void removeDelegate(TRTCCallingDelegate delegate);

    void login(int sdkAppId, String userId, String userSig, ActionCallBack callback);

    void logout(ActionCallBack callback);

    /** Hangs up a running call and drops the delegates. */
    void destroy();

    /** Invites the users; type is TYPE_AUDIO_CALL or TYPE_VIDEO_CALL. */
    void call(List<String> userIdList, int type);

    /** Answers the invitation last received. */
    void accept();

    void reject();

    void hangup();
}
