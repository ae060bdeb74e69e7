/*
 * Carries a single satellite count in a public, mutable field.
 */
package com.brarilin.glt.eventbus;

public class OtherEvent {

    public int SatelliteNum;
    public OtherEvent(int satellitenum)
    {
        this.SatelliteNum=satellitenum;
    }

}
