/*
 * Builds parameter maps from a PatrolTask and sends them with blocking Retrofit execute calls, so
 * both methods must run off the main thread. getRecordId must come first: it stores the record id
 * on the task, and stopPatrol later sends that id with the guid. Neither method throws; every
 * outcome is written to the patrol log.
 */
package com.brarilin.glt.ui.patrol;

import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.StartPatrolBean;
import com.brarilin.glt.network.bean.patrol.StopPatrolBean;
import com.brarilin.glt.util.GeoFormatUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.TimeFormatUtil;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Server side of a patrol record, with blocking calls for the worker threads: getrecordid creates
 * (or finds, by the task's guid) the online record, endrecord closes it.
 */
public class PatrolHelper {

    /**
     * Sets task.onlineTaskId to the server's record id; it stays 0 when the call fails.
     */
    public static void getRecordId(HttpService service, PatrolTask task) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        // The guid goes with both requests, tying the start and stop calls to the same task.
        params.put("guid", task.guid);
        params.put("StartTime", TimeFormatUtil.formatTimeStamp(task.taskTimeBegin, ""));
        // The start position is sent only when both coordinates are non-zero, so a task without a
        // fix opens its record with no location.
        if (task.taskStartLatitude != 0 && task.taskStartLongitude != 0) {
            params.put("longitude", GeoFormatUtils.formatPoint((int) task.taskStartLongitude));
            params.put("latitude", GeoFormatUtils.formatPoint((int) task.taskStartLatitude));
            params.put("accuracy", String.valueOf(task.taskStartAccuracy));
        }
        try {
            Response<StartPatrolBean> response = service.getRecordId(params).execute();
            StartPatrolBean body = response.body();
            // Success needs a body, the code "200" and non-null data; any other reply leaves
            // onlineTaskId untouched.
            if (body != null && TextUtils.equals(body.getCode(), "200") && body.getData() != null) {
                task.onlineTaskId = body.getData().RecordID;
                MLog.report(MLog.LogType.TYPE_PATROL, "getRecordId success." + body.getData());
            } else {
                MLog.report(MLog.LogType.TYPE_PATROL, "getRecordId fail." + response);
            }
        } catch (Throwable e) {
            MLog.report(MLog.LogType.TYPE_PATROL, "getRecordId fail." + e.getMessage());
        }
    }

    /**
     * Closes the online record with the end time, stop position, distance and address of the task.
     * A task ended by a crash has no end time; it is closed now and flagged as an exception.
     */
    public static void stopPatrol(PatrolTask task, boolean isException) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        params.put("guid", task.guid);
        // Sent as "0" when getRecordId never succeeded for this task.
        params.put("RecordID", String.valueOf(task.onlineTaskId));
        long endTime = task.taskTimeEnd > 0 ? task.taskTimeEnd : System.currentTimeMillis();
        params.put("EndTime", TimeFormatUtil.formatTimeStamp(endTime, ""));
        if (task.taskStopLatitude != 0 && task.taskStopLongitude != 0) {
            params.put("longitude", GeoFormatUtils.formatPoint((int) task.taskStopLongitude));
            params.put("latitude", GeoFormatUtils.formatPoint((int) task.taskStopLatitude));
            params.put("accuracy", String.valueOf(task.taskStopAccuracy));
        }
        params.put("distance", String.valueOf(task.distance));
        // The address is left out when it is null or empty instead of being sent blank.
        if (!TextUtils.isEmpty(task.address)) {
            params.put("address", task.address);
        }
        // Server flag: "1" for an abnormal end, "0" otherwise.
        params.put("IsException", isException ? "1" : "0");
        try {
            Response<StopPatrolBean> response = HttpService.getInstance().patrolTaskStop(params).execute();
            StopPatrolBean body = response.body();
            // The outcome is only logged and the task is not changed, so a failed close is not
            // retried here.
            boolean success = body != null && body.getData() != null && body.getData().IsSuccess;
            MLog.report(MLog.LogType.TYPE_PATROL, "stopPatrol result:" + success + ",task:" + task);
        } catch (Throwable e) {
            MLog.report(MLog.LogType.TYPE_PATROL, "stopPatrol fail." + e.getMessage());
        }
    }
}
