/*
 * Room entity stored in the GpsData table, one row per recorded point. Room reads rows back
 * through the no-argument constructor and the setters, and Serializable lets a point be put in an
 * Intent or Bundle.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * One track point of a patrol task; latitude and longitude are degrees times 1e6, and the
 * timeStamp is the row key.
 */
@Entity
public class GpsData implements Serializable {
    @PrimaryKey
    private long timeStamp;
    private double latitude;
    private double longitude;
    /**
     * Stored as TEXT, so it may be null, unlike the numeric columns.
     */
    private String altitude;
    private int accuracy;
    /**
     * A double here, while the distance column of PatrolTask is an INTEGER.
     */
    private double distance;
    /**
     * A plain int with no foreign key, and 0 when it was never set.
     */
    private int taskId;

    public GpsData() {
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // Gives comma-separated key=value pairs in field order; a null altitude prints as "null".
        return "timeStamp=" + timeStamp + ",latitude=" + latitude + ",longitude=" + longitude
                + ",altitude=" + altitude + ",accuracy=" + accuracy + ",distance=" + distance + ",taskId=" + taskId;
    }
}
