/*
 * Declares the operations the app runs on the Attachment table: inserting a row, deleting rows by
 * taskId, addFrom, uuid, attachmentId or a list of ids, setting uploadState and eventId on one
 * row, and reading back rows and counts. Most reads keep only uploadState 0, while two of them
 * also accept uploadState 2. Rows are further split by whether type is 0.
 */
package com.brarilin.glt.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.brarilin.glt.db.entity.Attachment;

import java.util.List;

@Dao
public interface AttachmentDao {

    /**
     * Returns the new row id; a key conflict throws instead of replacing the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long addAttachment(Attachment data);

    @Query("DELETE FROM Attachment where taskId=:taskId")
    void delete(int taskId);

    @Query("DELETE FROM Attachment where addFrom = :addFrom")
    void deleteByFrom(int addFrom);

    @Query("delete from Attachment where uuid = :uuid ")
    void deleteByUUID(String uuid);

    /**
     * Narrower than deleteByUUID: rows with the same uuid but another type are kept.
     */
    @Query("delete from Attachment where uuid = :uuid and type=:type ")
    void deleteByUUIDAndType(String uuid,int type);

    @Query("delete from Attachment where attachmentId = :id")
    void deleteById(int id);

    /**
     * 更新上传状态
     */
    @Query("update Attachment set uploadState = :state , eventId =:online_id where attachmentId = :id ")
    void updateUploadingState(int id,int online_id,int state);

    /**
     * 获取本地未上传的事件以及对应附件
     */
    //事件
    @Query("SELECT * FROM Attachment WHERE uploadState = 0 and type != 0 and uuid = :uuid and addFrom = :addFrom")
    List<Attachment> getFileTypeList(String uuid,int addFrom);
    //巡检
    @Query("SELECT * FROM Attachment WHERE (uploadState = 0 or uploadState = 2) and type = 0 and taskId = :taskId")
    List<Attachment> getEventList(int taskId);
    //非巡检
    @Query("SELECT * FROM Attachment WHERE (uploadState = 0 or uploadState = 2) and type = 0 and addFrom = :addFrom")
    List<Attachment> getNotPatrollingEventList(int addFrom);

    /**
     * Ignores type and uploadState, returning every row whose addFrom is 0.
     */
    @Query("SELECT * FROM Attachment where addFrom = 0")
    List<Attachment> getEventListForTest();

    @Query("SELECT * FROM Attachment WHERE taskId = :taskId and type = :type and uploadState = 0")
    List<Attachment> getAttachments(int taskId,int type);

    @Query("SELECT * FROM Attachment where taskId=:taskId and uploadState = 0")
    List<Attachment> getAttachments(int taskId);

    /**
     * Counts type 0 rows of the task in every upload state, so it can exceed the size of
     * getEventList for the same task.
     */
    @Query("select count(*) as counts from Attachment where taskId=:taskId and type=0")
    int getCount(int taskId);

    /**
     * The list is expanded into one placeholder per element when the statement is built.
     */
    @Query("delete from Attachment where attachmentId in (:ids)")
    void deleteIn(List<Integer> ids);
}
