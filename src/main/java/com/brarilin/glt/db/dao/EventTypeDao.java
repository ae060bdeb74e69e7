/*
 * Keeps EventType records: inserts abort on a key conflict, update rewrites the row with the same
 * primary key, getLastRecord returns the row with the highest timeStamp or null when the table is
 * empty, and deleteAll empties the table.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.brarilin.glt.db.entity.EventTypeData;

@Dao
public interface EventTypeDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void addEventType(EventTypeData data);

    @Update
    void update(EventTypeData data);

    @Query("SELECT * FROM EventType order by timeStamp desc Limit 1")
    EventTypeData getLastRecord();

    @Query("delete from EventType")
    void deleteAll();
}
