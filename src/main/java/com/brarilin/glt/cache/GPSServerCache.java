/*
 * Tracks the latest location fix for one patrol task and decides which fixes are stored and
 * uploaded. onLocationChanged keeps each fix with positive coordinates and forwards it to the
 * listener as integer microdegrees. getAndReport, called separately, measures the latest fix
 * against a reference point and, when the distance lies in the configured range, saves it and
 * uploads it through GPSReportHelper on a ThreadUtils task. The constructor seeds the reference
 * point from the task's start coordinates. Both location fields are volatile so a value written by
 * one thread is visible to another.
 */
package com.brarilin.glt.cache;

import android.location.Location;

import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.settings.LocalAppSettings;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.MulchUtil;
import com.brarilin.glt.util.ThreadUtils;
import com.fenvalio.android.maps.GeoPoint;

public class GPSServerCache {
    private final PatrolTask mPatrolTask;

    // 当前的位置信息。
    private volatile Location mCurrentLocation;
    // 上一次记录的位置，上报时需要与当前坐标比较距离。
    private volatile Location mLastLocation;

    private final OnLocationCacheListener mCallback;

    public GPSServerCache(PatrolTask task, OnLocationCacheListener callback) {
        this.mPatrolTask = task;
        this.mCallback = callback;
        // Start coordinates are stored as degrees times 1e6; put ignores them unless both are
        // positive, so a task without a start point leaves mLastLocation null and the first fix is
        // reported.
        if (task != null) {
            GpsData gpsData = new GpsData();
            gpsData.setTaskId(task.taskId);
            gpsData.setTimeStamp(System.currentTimeMillis());
            gpsData.setLongitude(task.taskStartLongitude);
            gpsData.setLatitude(task.taskStartLatitude);
            gpsData.setAccuracy(task.taskStartAccuracy);
            put(gpsData);
        }
    }

    public void getAndReport() {
        // Read the volatile field once so every check below uses the same fix even if
        // onLocationChanged replaces it meanwhile.
        Location currentLocation = mCurrentLocation;
        // Identity with mLastLocation means this exact fix is already the reference, so an
        // unchanged fix is never reported twice.
        if (mPatrolTask == null || currentLocation == null || currentLocation == mLastLocation
                || currentLocation.getLatitude() == 0 || currentLocation.getLongitude() == 0) {
            MLog.report(MLog.LogType.TYPE_PATROL,
                    "report fail." + "CurrentLocation=" + currentLocation +
                            ",LastLocation=" + mLastLocation);
            return;
        }
        boolean needReport = false;
        boolean tooClose = false;
        // Within [min, max] the fix is reported and becomes the reference. Below min the old
        // reference is kept, so small steps add up until one reaches min. Above max the reference
        // moves without a report. E.g. with min 5, fixes at distances 3 and then 6 from the
        // reference: the first is skipped, the second reported.
        if (mLastLocation != null && mLastLocation.getLatitude() != 0 && mLastLocation.getLongitude() != 0) {
            double currentDistance = MulchUtil.calDistance(
                    mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                    currentLocation.getLatitude(), currentLocation.getLongitude()
            );
            if (currentDistance >= LocalAppSettings.getMinDistance() &&
                    currentDistance <= LocalAppSettings.getMaxDistance()) {//满足上报范围，更新巡视距离
                MLog.report(MLog.LogType.TYPE_PATROL, "getAndReport() two geo distance =" + currentDistance
                        + ", is valid and report it.");
                needReport = true;
                // The distance is truncated before it is stored, e.g. 12.8 becomes 12.
                ThreadUtils.executeSingleTask(() -> DBHelper.getInstance().getPatrolRecordDao().updateDistance(mPatrolTask.taskId, (int) currentDistance));
            } else if (currentDistance < LocalAppSettings.getMinDistance()) {
                tooClose = true;
            }
        } else if (mLastLocation == null) {
            needReport = true;
        }
        // 然后更新一下 mLastLocation（距离过近时保留原参考点）。
        if (!tooClose) {
            mLastLocation = currentLocation;
        }
        if (!needReport) {
            return;
        }

        // 这里必须copy一份，因为 currentLocation 之后可能会被覆盖了。
        Location location = new Location(currentLocation);
        ThreadUtils.executeSingleTask(() -> {
            // 任务起始信息缺失时，用当前位置补全
            if (mPatrolTask.taskStartLatitude == 0 || mPatrolTask.taskStartAccuracy == 0
                    || mPatrolTask.taskStartLongitude == 0) {
                // Converted to the degrees-times-1e6 form that the task's start fields use, as put
                // reads them.
                mPatrolTask.taskStartLatitude = (location.getLatitude() * 1e6);
                mPatrolTask.taskStartLongitude = (location.getLongitude() * 1e6);
                mPatrolTask.taskStartAccuracy = (int) location.getAccuracy();
                DBHelper.getInstance().getPatrolRecordDao().updateTaskStartInfo(
                        mPatrolTask.taskStartLatitude,
                        mPatrolTask.taskStartLongitude,
                        mPatrolTask.taskStartAccuracy,
                        mPatrolTask.taskId
                );
            }
            GpsData gpsData = new GpsData();
            gpsData.setAccuracy((int) location.getAccuracy());
            gpsData.setLatitude((location.getLatitude() * 1e6));
            gpsData.setLongitude((location.getLongitude() * 1e6));
            gpsData.setAltitude(String.valueOf(location.getAltitude()));
            gpsData.setTaskId(mPatrolTask.taskId);
            // The timestamp is the row key that GPSReportHelper deletes on success, so it must be
            // set before the insert.
            gpsData.setTimeStamp(System.currentTimeMillis());
            DBHelper.getInstance().insertGpsData(gpsData);
            // report runs synchronously here; if it fails, the row just inserted stays in the
            // database.
            GPSReportHelper.report(mPatrolTask, gpsData);
            MLog.report(MLog.LogType.TYPE_PATROL, "Thread report gps:" + gpsData);
        });
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    // 仅给巡视初始化时使用
    private void put(final GpsData gpsData) {
        // Only strictly positive latitude and longitude seed a reference point.
        if (mPatrolTask == null || gpsData.getLatitude() <= 0 || gpsData.getLongitude() <= 0) {
            return;
        }
        // Seeding happens at most once; an existing reference is kept.
        if (mLastLocation != null) {
            return;
        }
        gpsData.setTaskId(mPatrolTask.taskId);
        // Restamps the row right before insert, since the timestamp is its primary key.
        gpsData.setTimeStamp(System.currentTimeMillis());
        DBHelper.getInstance().insertGpsData(gpsData);
        // The reference point is in degrees, like the fixes it is measured against.
        mLastLocation = new Location("unknown");
        // Dividing by 1e6 turns the stored value back into degrees, e.g. 31230416 becomes
        // 31.230416.
        mLastLocation.setLatitude(gpsData.getLatitude() / 1e6);
        mLastLocation.setLongitude(gpsData.getLongitude() / 1e6);
        mLastLocation.setAccuracy(gpsData.getAccuracy());
    }

    public void onLocationChanged(Location location) {
        // A rejected fix leaves the previous mCurrentLocation in place.
        if (location == null || location.getLatitude() <= 0 || location.getLongitude() <= 0) {
            return;
        }
        mCurrentLocation = location;
        // GeoPoint takes integer microdegrees; the cast truncates, e.g. 31.2304167 gives 31230416.
        GeoPoint gP = new GeoPoint((int) (mCurrentLocation.getLatitude() * 1e6),
                (int) (mCurrentLocation.getLongitude() * 1e6));
        // mCallback is not null-checked, so the constructor must receive a listener before any
        // valid fix arrives.
        mCallback.locateTo(gP);
    }

    public interface OnLocationCacheListener {
        void locateTo(GeoPoint gp);
    }
}
