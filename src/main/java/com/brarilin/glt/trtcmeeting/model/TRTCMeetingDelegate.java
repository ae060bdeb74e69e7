/*
 * The listener contract that TRTCMeeting calls with the id of a member entering or leaving.
 */
package com.brarilin.glt.trtcmeeting.model;

/**
 * Who enters and leaves the meeting room this user is in (main thread).
 */
public interface TRTCMeetingDelegate {
    void onUserEnterRoom(String userId);

    void onUserLeaveRoom(String userId);
}
