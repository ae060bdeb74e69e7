/*
 * Room table keeping one JSON string per event, keyed by eventId.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class EventTypeData {
    @PrimaryKey
    public int eventId;
    public String eventJson;
}
