/*
 * Offers one shared entry point to the Room database. It hands out DAOs and wraps a few GPS,
 * event-type and patrol-task operations. Every DAO getter asks AppDatabase.getInstance, which
 * builds the database on first use and afterwards returns the same object. Event types are kept as
 * a single JSON text row: insertOrUpdateEventType replaces that row, and getEventTypes parses it
 * back into beans.
 */
package com.brarilin.glt.db;

import android.text.TextUtils;

import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.db.dao.AttachmentDao;
import com.brarilin.glt.db.dao.EventTypeDao;
import com.brarilin.glt.db.dao.GpsDataDao;
import com.brarilin.glt.db.dao.LogDataDao;
import com.brarilin.glt.db.dao.PatrolRecordDao;
import com.brarilin.glt.db.dao.ReportDao;
import com.brarilin.glt.db.dao.UploadTaskDao;
import com.brarilin.glt.db.entity.EventTypeData;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper {

    /**
     * volatile makes a fully constructed DBHelper visible to threads that read it outside the
     * synchronized block in getInstance.
     */
    private static volatile DBHelper instance;
    /**
     * Serializes the delete-then-insert pair in insertOrUpdateEventType, so two concurrent calls
     * cannot leave two rows behind.
     */
    private final Object __lock__ = new Object();

    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper();
                }
            }
        }
        return instance;
    }

    public synchronized ReportDao getReportDao() {
        return getDataBase().getReportDao();
    }

    /**
     * Not cached here; AppDatabase itself keeps and returns the single instance.
     */
    private synchronized AppDatabase getDataBase() {
        return AppDatabase.getInstance(BaseApplication.getMyApplication());
    }

    public synchronized GpsDataDao getGpsDataDao() {
        return getDataBase().getGPSDataDao();
    }

    public synchronized LogDataDao getLogDao() {
        return getDataBase().getLogDataDao();
    }

    public synchronized EventTypeDao getEventTypeDao() {
        return getDataBase().getEventTypeDao();
    }

    public synchronized PatrolRecordDao getPatrolRecordDao() {
        return getDataBase().getPatrolRecordDao();
    }

    public synchronized AttachmentDao getAttachmentDao() {
        return getDataBase().getAttachmentDao();
    }

    public synchronized UploadTaskDao getUploadDao() {
        return getDataBase().getUploadTaskDao();
    }


    // ==================位置点信息========开始=======

    /**
     * 添加轨迹点
     *
     * @param info
     */
    public long insertGpsData(GpsData info) {
        return getGpsDataDao().insertGpsData(info);
    }

    /**
     * 获取前N条*GpsData
     *
     * @param topN
     * @return
     */
    public List<GpsData> getGpsData(int taskId, int topN) {
        // Passes both arguments straight to GpsDataDao.getTopN; how topN limits the rows is
        // decided there.
        return getGpsDataDao().getTopN(taskId, topN);
    }

    public GpsData getLastGpsData(int taskID) {
        return getGpsDataDao().loadGpsLast(taskID);
    }

    // ==================位置点信息========结束=======


    public void insertOrUpdateEventType(String userId, String temporary) {

        // A null or empty userId writes nothing. Beyond this check, the id plays no part in what
        // is stored.
        if (TextUtils.isEmpty(userId)) return;

        synchronized (__lock__) {
            // Clearing the table first keeps at most one event-type row. A null JSON string is
            // stored as "" and later reads back as null from getEventTypes.
            getEventTypeDao().deleteAll();
            EventTypeData eventTypeData = new EventTypeData();
            eventTypeData.eventJson = temporary == null ? "" : temporary;
            getEventTypeDao().addEventType(eventTypeData);
        }

    }

    /**
     * Returns null when there is no row, when the stored text is empty, or when it is not a JSON
     * array of objects. For example, "[{...},{...}]" gives a two-element list, while "{}" makes
     * the JSONArray constructor throw and the method return null.
     */
    public List<EventTypeBean.EventTypeData> getEventTypes() {
        EventTypeData eventTypeData = getEventTypeDao().getLastRecord();
        if (eventTypeData == null || eventTypeData.eventJson == null || TextUtils.isEmpty(eventTypeData.eventJson))
            return null;

        List<EventTypeBean.EventTypeData> eventTypes = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(eventTypeData.eventJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each element is converted to text and bound to a bean by JsonUtils, so field
                // mapping follows that utility's rules.
                EventTypeBean.EventTypeData eventType = JsonUtils.fromJson(object.toString(), EventTypeBean.EventTypeData.class);
                eventTypes.add(eventType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return eventTypes;
    }

    public long addNewPatrolTask(final PatrolTask patrolTask) {
        // Overwrites any taskTimeBegin the caller set with the current epoch milliseconds before
        // the task is saved.
        patrolTask.taskTimeBegin = System.currentTimeMillis();
        long patrolRecord = getPatrolRecordDao().startNewTask(patrolTask);
        return patrolRecord;
    }

    public boolean deleteGpsData(int taskId, int count) {
        // Returns true only when deleteByCounts reports a positive number of deleted rows.
        return getDataBase().getGPSDataDao().deleteByCounts(taskId, count) > 0;
    }

    public int getIdlePatrolRecordCount() {
        return getDataBase().getPatrolRecordDao().getIdlePatrolRecord();
    }
}
