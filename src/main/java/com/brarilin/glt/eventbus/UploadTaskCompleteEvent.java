/*
 * Immutable message carrying one integer from code, fixed at construction.
 */
package com.brarilin.glt.eventbus;

public class UploadTaskCompleteEvent {

    private final int from;

    public UploadTaskCompleteEvent(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
