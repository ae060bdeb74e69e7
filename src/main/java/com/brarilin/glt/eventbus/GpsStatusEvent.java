/*
 * Message carrying a satellite count in a public mutable field.
 */
package com.brarilin.glt.eventbus;

public class GpsStatusEvent {

    public int SatelliteNum;

    public GpsStatusEvent(int satelliteNum) {
        SatelliteNum = satelliteNum;
    }
}
