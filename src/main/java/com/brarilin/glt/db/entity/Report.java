/*
 * Room entity for a report row tied to a task by taskId; reportId is generated by the database
 * when the row is inserted with 0. toString joins every field with slashes.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class Report {
    @PrimaryKey (autoGenerate = true)
    public int reportId;
    public int taskId;
    public String weather;
    public String address;
    public String exceptions;
    public String dealResult;
    public String mark;
    @Override
    public String toString(){
        return "reportId="+reportId+
                "/taskId="+taskId+
                "/weather="+weather+
                "/address="+address+
                "/exceptions="+exceptions+
                "/dealResult="+dealResult+
                "/mark="+mark;
    }
}
