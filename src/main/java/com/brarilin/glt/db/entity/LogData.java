/*
 * Room entity for the LogData table, holding one text line per row.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One stored log line; an id of 0 asks for a new key on insert.
 */
@Entity
public class LogData {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String log;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    @Override
    public String toString() {
        // Returns only the text, so printing a list of rows shows the lines themselves; the result
        // is null when no text was set.
        return log;
    }
}
