/*
 * Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK (not served by any
 * registry). Like the SDK's class it is an android.location.Location; the app only reads
 * getLatitude/getLongitude from it (GPSDataService.GPSInfoCallback.onResult2).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
