/*
 * Immutable message carrying one error string, fixed at construction.
 */
package com.brarilin.glt.eventbus;

public class UploadRecordErrorEvent {

    private final String error;

    public UploadRecordErrorEvent(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
