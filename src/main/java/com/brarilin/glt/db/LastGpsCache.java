/*
 * Holds one last-known location in process memory. Set, read and clear are all synchronized on the
 * class, so each call sees the most recent write.
 */
package com.brarilin.glt.db;

import com.brarilin.glt.db.entity.LastGeoInfo;

public class LastGpsCache {
    private static LastGeoInfo sLastGeoInfo;

    public synchronized static void deleteLastGeo(){
        sLastGeoInfo = null;
    }

    public synchronized static void setLastGeoInfo(LastGeoInfo info){
        LastGpsCache.sLastGeoInfo = info;
    }

    public synchronized static LastGeoInfo getLastGeoInfo(){
        return LastGpsCache.sLastGeoInfo;
    }
}
