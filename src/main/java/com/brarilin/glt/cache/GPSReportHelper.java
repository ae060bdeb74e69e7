/*
 * Uploads one stored GPS fix for a patrol task synchronously on the calling thread, and deletes
 * its local row only when the server's data reports IsSuccess. Without a network connection it
 * returns at once. When the task has no online id it first asks PatrolHelper for one, persists it,
 * and gives up if the id is still zero. Every failure only logs, so the row stays in the database.
 */
package com.brarilin.glt.cache;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.PatrolTaskReportPositionBean;
import com.brarilin.glt.ui.patrol.PatrolHelper;
import com.brarilin.glt.util.GeoFormatUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.TimeFormatUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GPSReportHelper {

    public static void report(PatrolTask task, GpsData gpsData) {
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            //暂不上报
            return;
        }
        if (task.onlineTaskId == 0) {
            //这里看下ID是否为空
            PatrolHelper.getRecordId(HttpService.getInstance(), task);
            if (task.onlineTaskId == 0) {
                return;
            }
            // Store the id just obtained with the task's record in the database.
            DBHelper.getInstance().getPatrolRecordDao().setOnlineTaskId(task.taskId, task.onlineTaskId);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Token", CustomUtils.getToken());
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accuracy", gpsData.getAccuracy());
            jsonObject.put("altitude", gpsData.getAltitude());
            // Stored coordinates are degrees times 1e6, as GPSServerCache writes them; the int
            // cast drops any fraction before formatPoint, e.g. 31230416.7 becomes 31230416.
            jsonObject.put("longitude", GeoFormatUtils.formatPoint((int) gpsData.getLongitude()));
            jsonObject.put("latitude", GeoFormatUtils.formatPoint((int) gpsData.getLatitude()));
            jsonObject.put("time", TimeFormatUtil.formatTimeStamp(gpsData.getTimeStamp(), ""));
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            // A JSON error abandons the report without logging, leaving the row stored.
            return;
        }
        map.put("TrajectoryParam", jsonArray.toString());
        map.put("guid", task.guid);
        // 日志中不输出 Token
        Map<String, String> logParams = new HashMap<>(map);
        logParams.remove("Token");
        MLog.report(MLog.LogType.TYPE_PATROL, "report gps data start. params:" + logParams);
        try {
            // execute() blocks until the reply arrives, so this must not run on Android's main
            // thread; GPSServerCache calls it from a ThreadUtils task.
            Response<PatrolTaskReportPositionBean> response = HttpService.getInstance().patrolTaskBatchReportPosition(map).execute();
            if (response.isSuccessful() && response.body() != null) {
                boolean success = false;
                if (response.body().getData() != null &&
                        response.body().getData().IsSuccess) {
                    success = true;
                }
                if (success) {
                    MLog.report(MLog.LogType.TYPE_PATROL, "report gps success.");
                    // The timestamp is the row's primary key, so only this fix is removed.
                    DBHelper.getInstance().getGpsDataDao().deleteByPrimaryKey(gpsData.getTimeStamp());
                    MLog.report(MLog.LogType.TYPE_PATROL, "delete gps data ByPrimaryKey success.");
                } else {
                    MLog.report(MLog.LogType.TYPE_PATROL, "report gps fail." + response.toString());
                }
            } else {
                MLog.report(MLog.LogType.TYPE_PATROL, "report gps fail." + response.toString());
            }
        } catch (Throwable e) {
            // Catching Throwable keeps network and parsing errors from escaping to the caller's
            // thread; the row is kept.
            MLog.report(MLog.LogType.TYPE_PATROL, "report gps fail." + "IOException:" + e.getMessage());
        }
    }
}
