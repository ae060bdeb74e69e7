/*
 * The callback contract for call events: invitations, participants entering or leaving, rejection,
 * no answer, busy line, cancellation, timeout and end. It also reports per-user video and audio
 * availability and volume levels. An implementation receives each event through its own method.
 */
package com.brarilin.glt.trtccalling.model;

import java.util.List;
import java.util.Map;

public interface TRTCCallingDelegate {
    void onError(int errCode, String errMsg);

    void onInvited(String inviter, List<String> inviteeList, boolean isPstnCall, int callType);

    void onGroupCallInviteeListUpdate(List<String> userIdList);

    void onUserEnter(String userId);

    void onUserLeave(String userId);

    void onReject(String userId);

    void onNoResp(String userId);

    void onLineBusy(String userId);

    void onCallingCancel();

    void onCallingTimeout();

    void onCallEnd();

    void onUserVideoAvailable(String userId, boolean isVideoAvailable);

    void onUserAudioAvailable(String userId, boolean isVideoAvailable);

    void onUserVoiceVolume(Map<String, Integer> volumeMap);


}
