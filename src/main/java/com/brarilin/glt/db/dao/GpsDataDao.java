/*
 * Declares storage operations for GPS fixes held as GpsData, matched by timeStamp and grouped by
 * taskId; GpsDataDao_Impl implements each one.
 */
package com.brarilin.glt.db.dao;

import com.brarilin.glt.db.entity.GpsData;

import java.util.List;

public interface GpsDataDao {
    long insertGpsData(GpsData gpsData);

    public int delete(GpsData user);


    int deleteByCounts(int taskId, int deleteCounts);

    int deleteByPrimaryKey(long timeKey);

    void deleteAll(int taskId);


    List<GpsData> getAllForTest();

    List<GpsData> getTopN(int taskId, final int limit);

    GpsData loadGpsLast(int taskId);

    int deleteById(List<Long> keys, int taskId);
}
