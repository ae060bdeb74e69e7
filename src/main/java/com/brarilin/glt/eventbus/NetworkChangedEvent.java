/*
 * Immutable message carrying one connected flag, fixed at construction.
 */
package com.brarilin.glt.eventbus;

public class NetworkChangedEvent {

    private final boolean connected;

    public NetworkChangedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

}
