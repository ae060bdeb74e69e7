/*
 * Room entity for one patrol task: start and stop times, coordinates, accuracy and report states,
 * distance, address and guid. It is Serializable, so a whole task can be passed as one object.
 * taskId is assigned by the database when a task is inserted with 0, and onlineTaskId is a
 * separate field.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class PatrolTask implements Serializable {
    @PrimaryKey (autoGenerate = true)
    public int taskId;
    public int onlineTaskId;
    public long taskTimeBegin;
    public double taskStartLatitude;
    public double taskStartLongitude;
    public int taskStartAccuracy;
    public int taskStartReportState;
    public int finishState;
    public long taskTimeEnd;
    public double taskStopLatitude;
    public double taskStopLongitude;
    public int taskStopAccuracy;
    public int taskStopReportState;
    public int distance;
    public String address;
    public int stopped;
    public String guid;

    /**
     * Values named for a task in progress (0) and a finished one (1).
     */
    public static final int STATE_DOING = 0; //巡护中
    public static final int STATE_DONE = 1; //巡护完毕
    @Override
    public String toString(){
        return "taskId=>"+taskId+"+onlineTaskId=>"+onlineTaskId+"+guid=>"+guid+"+taskTimeBegin=>"+taskTimeBegin+"+taskTimeEnd=>"+taskTimeEnd;
    }
}
