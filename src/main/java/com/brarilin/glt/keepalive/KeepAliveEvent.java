/*
 * Immutable message carrying one start flag; KeepAliveReceiver posts true on screen off and false
 * on screen on.
 */
package com.brarilin.glt.keepalive;

public class KeepAliveEvent {

    private final boolean start;

    public KeepAliveEvent(boolean start) {
        this.start = start;
    }

    public boolean isStart() {
        return start;
    }
}
