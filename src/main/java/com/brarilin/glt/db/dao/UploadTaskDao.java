/*
 * Declares the Room queries for the UploadTask table: add a row, delete it, and look rows up by
 * task id.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.brarilin.glt.db.entity.UploadTask;

import java.util.List;

@Dao
public interface UploadTaskDao {

    /**
     * REPLACE makes adding an existing taskId overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addNewUploadTask(UploadTask uploadTask);

    @Query("delete from UploadTask where taskId=:taskId")
    void deleteUploadTask(int taskId);

    @Query("select * from UploadTask where taskId = :taskId ")
    UploadTask getUploadTask(int taskId);

    @Query("select * from UploadTask ")
    List<UploadTask> getUploadTasks();
}
