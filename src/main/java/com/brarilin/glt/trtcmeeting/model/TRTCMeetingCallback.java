/*
 * Holds the callback type that meeting actions use to report a result code and message.
 */
package com.brarilin.glt.trtcmeeting.model;

public class TRTCMeetingCallback {

    /** code 0 is success. */
    public interface ActionCallback {
        void onCallback(int code, String msg);
    }
}
