/*
 * Uploads locally stored patrol data to the server and deletes each local row once the server
 * accepts it: GPS track points in batches, reported events, and the media attached to those
 * events. execute stores the exception-upload flag and hands the tasks to upload. For each task,
 * upload obtains a record id, drains the task's GPS points through reportGPS, then reports its
 * events and media, and finally stops and deletes the task unless it is the current one.
 * executeWithoutTask runs the same event-and-media sequence for attachments that belong to no
 * patrol, selected by a source value. Every network call is a synchronous Retrofit execute, so
 * these methods must run off the Android main thread, and they signal completion through EventBus
 * rather than a return value.
 */
package com.brarilin.glt.service;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.Attachment;
import com.brarilin.glt.db.entity.GpsData;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.eventbus.UploadTaskCompleteEvent;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.CommonBoolResultBean;
import com.brarilin.glt.network.bean.patrol.PatrolTaskReportPositionBean;
import com.brarilin.glt.network.bean.patrol.ReportEventBean;
import com.brarilin.glt.ui.patrol.PatrolHelper;
import com.brarilin.glt.ui.patrol.UploadPatrolEvent;
import com.brarilin.glt.util.GeoFormatUtils;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.TimeFormatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 巡查上传处理类，封装巡查上传
 *
 */

public class UploadTaskHandler {
    /**
     * Set by every execute call and read only inside upload. There it is the default exception
     * flag passed to PatrolHelper.stopPatrol, which a stopped task or one with a stop position
     * overrides to false.
     */
    private boolean mExceptionUpload = false;

    public static final String TAG = "UploadService";

    /**
     * With currentTask false, every task is uploaded, then stopped and deleted on full success.
     * With currentTask true, exactly one task is expected: it is uploaded but kept, and an
     * UploadPatrolEvent carrying it is posted. A current-task call with two or more tasks does
     * nothing beyond the log line, and a null or empty list does nothing at all.
     */
    public void execute(ArrayList<PatrolTask> patrolTasks, boolean currentTask, boolean isExceptionUpload) {
        // Assigned before the size check, so even an empty call replaces the flag left by an
        // earlier call.
        mExceptionUpload = isExceptionUpload;

        if (patrolTasks != null && !patrolTasks.isEmpty()) {
            MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTaskHandler] PrimaryKey["+android.os.Process.myPid()+"]:isCurrentTask="+currentTask
                    +",patrolTasks size:" + patrolTasks.size()+",exceptionUpload:"+isExceptionUpload);
            if (!currentTask) {
                upload(patrolTasks, false);
            } else if (patrolTasks.size() == 1) {
                upload(patrolTasks, true);
                // Posted only after upload has returned, because upload performs all of its
                // network calls synchronously on this thread.
                EventBus.getDefault().post(new UploadPatrolEvent(patrolTasks.get(0)));
            }
        }
    }

    /**
     * Reports the attachments for source value from that are not tied to a patrol. An event row in
     * state 0 still has to be reported, and a row in state 2 was reported earlier and only its
     * media remain; rows in state 1 are skipped.
     */
    public void executeWithoutTask(final  int from) {
        List<Attachment> attachments = DBHelper.getInstance().getAttachmentDao().getNotPatrollingEventList(from);
        // With no rows the method returns before the final block, so nothing is deleted by source
        // and no UploadTaskCompleteEvent is posted.
        if (attachments == null || attachments.isEmpty() ) return;

        MLog.report(MLog.LogType.TYPE_REPORT,"[Report] PrimaryKey["+android.os.Process.myPid()+"]: Report Event counts:" + attachments.size());

        ReportEventBean reportEventBean;
        Call<CommonBoolResultBean> commonBoolResultBeanCall;
        HttpService service = HttpService.getInstance();

        // Stays true only if no event report is refused, no media upload fails and no exception
        // escapes. An event whose media rows yield no entity is skipped without clearing it.
        boolean allReportSuccess = true;
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment == null ) continue;
            if(attachment.uploadState == 1) continue;
            try {
                //上报事件
                reportEventBean = null;
                // Each top-level key of the stored JSON is copied into a string map with
                // optString, so nested values are sent as their JSON text. Malformed JSON throws
                // before any key is copied, so the report is then sent with an empty map.
                if (attachment.uploadState == 0) {
                    HashMap<String, String> params = new HashMap<>();
                    if (!TextUtils.isEmpty(attachment.httpParams)) {
                        try {
                            JSONObject jsonObject = new JSONObject(attachment.httpParams);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                params.put(key, jsonObject.optString(key, ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A missing body, as Retrofit returns on a non-2xx response, leaves
                    // reportEventBean null and leads to the failure branch below.
                    reportEventBean = service.reportEvent(params).execute().body();
                } else if (attachment.uploadState == 2) {
                    // The event already holds a server id from an earlier run, so the bean is
                    // built locally with that id and the media step is retried without reporting
                    // the event a second time.
                    reportEventBean = new ReportEventBean();
                    ReportEventBean.ReportEventData data = new ReportEventBean.ReportEventData();
                    data.EventID = attachment.eventId;
                    reportEventBean.setData(data);
                    reportEventBean.setCode("200");  //自己设定为成功,等待媒体文件上传
                }

                // State 2 and the returned EventID are written before any media upload. If the
                // media step fails or the process ends, the next run therefore resumes through the
                // state-2 branch instead of creating a duplicate event.
                if (reportEventBean != null && TextUtils.equals(reportEventBean.getCode(), "200")) {
                    //上报事件成功
                    // 更新上报状态,更新上报事件ID
                    DBHelper.getInstance().getAttachmentDao().updateUploadingState(attachment.attachmentId, reportEventBean.getData().EventID, 2);

                    //上传媒体文件
                    List<Attachment> fileTypeList = DBHelper.getInstance().getAttachmentDao().getFileTypeList(attachment.uuid,from);
                    // With no media rows for the event's uuid, the report alone completes the
                    // event, so its row is deleted and the loop moves on.
                    if (fileTypeList == null || fileTypeList.isEmpty()) {
                        //一并删除上报成功的附件
                        DBHelper.getInstance().getAttachmentDao().deleteById(attachment.attachmentId);
                        continue;
                    }

                    List<AttachmentEntity> entities = new ArrayList<>();
                    int eventId = reportEventBean.getData().EventID;
                    HashMap<String, String> params = new HashMap<>();
                    // Only the first media row's httpParams build the shared request. EventID is
                    // added only when that JSON is present and parses, so otherwise the request
                    // goes out without it.
                    if (!TextUtils.isEmpty(fileTypeList.get(0).httpParams)) {
                        try {
                            JSONObject jsonObject = new JSONObject(fileTypeList.get(0).httpParams);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                params.put(key, jsonObject.optString(key, ""));
                            }
                            params.put("EventID", String.valueOf(eventId));
                        } catch (JSONException e) {
                            MLog.report(MLog.LogType.TYPE_REPORT,"[Report] PrimaryKey["+android.os.Process.myPid()+"]: Report Event Exception#1 :"+e.getMessage());
                        }

                    }
                    // Rows whose attachmentJson is empty or yields no entity are left out of the
                    // request. They are still deleted after a successful upload, because deletion
                    // walks fileTypeList rather than entities.
                    for (Attachment fileAttachment : fileTypeList) {
                        AttachmentEntity attachmentEntity = null;
                        if (!TextUtils.isEmpty(fileAttachment.attachmentJson)) {
                            attachmentEntity = JsonUtils.fromJson(fileAttachment.attachmentJson, AttachmentEntity.class);
                        }
                        if (attachmentEntity == null) continue;
                        entities.add(attachmentEntity);
                    }

                    // If no entity survived, the event and its media rows stay in the table at
                    // state 2 and allReportSuccess is not cleared.
                    if (entities.isEmpty()) continue;
                    commonBoolResultBeanCall = service.uploadEventMediaFils(params, entities);
                    try {
                        Response<CommonBoolResultBean> response = commonBoolResultBeanCall.execute();
                        // Success requires a body, a Data object and IsSuccess true. Anything else
                        // keeps the event and media rows for a later run.
                        if (response.body() == null || response.body().Data == null || !response.body().Data.IsSuccess) {
                            allReportSuccess = false;
                        } else {
                            for (Attachment fileAttachment : fileTypeList) {
                                DBHelper.getInstance().getAttachmentDao().deleteById(fileAttachment.attachmentId);
                            }

                            //删除上报成功的事件
                            DBHelper.getInstance().getAttachmentDao().deleteById(attachment.attachmentId);
                        }
                    } catch (Exception e) {
                        allReportSuccess = false;
                        MLog.report(MLog.LogType.TYPE_REPORT,"[Report] PrimaryKey["+android.os.Process.myPid()+"]: Report Event Exception#2 :"+e.getMessage());
                        // A failing or throwing media upload ends the whole pass, leaving later
                        // attachments for the next call. A refused event report in the else branch
                        // below only marks failure and the loop continues.
                        break;
                    }
                } else {
                    allReportSuccess = false;
                }
            } catch (Exception e) {
                allReportSuccess = false;
                e.printStackTrace();
                MLog.report(MLog.LogType.TYPE_REPORT,"[Report] PrimaryKey["+android.os.Process.myPid()+"]: Report Event Exception#3 :"+e.getMessage());
                // Any other exception, including one from the synchronous event report, also ends
                // the pass with the flag already cleared.
                break;
            }
        }
        //全部上报成功,清理并通知
        if (allReportSuccess) {
            // Reached only after a pass with no failure, since every break first clears the flag.
            // Unlike upload, which always posts 0, the completion event carries the source value
            // from.
            DBHelper.getInstance().getAttachmentDao().deleteByFrom(from);
            EventBus.getDefault().post(new UploadTaskCompleteEvent(from));
        }
    }


    /**
     * Sends one batch of a task's GPS points in a single request. Only when the server's
     * Data.IsSuccess is true does it delete exactly those points locally and return true; any
     * other outcome returns false and keeps them. The batch loop in upload depends on this
     * deletion to move on to new points.
     */
    private boolean reportGPS(PatrolTask task, List<GpsData> gpsDataList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        // Point timestamps serve as the ids passed to deleteById together with the task id. Only
        // points that made it into the JSON array are therefore deleted.
        List<Long> gpsIds = new ArrayList<>();
        for (GpsData gData : gpsDataList) {
            jsonObject = new JSONObject();
            // A point whose fields fail to serialize is left out of both the array and gpsIds, so
            // it stays in the local table.
            try {
                jsonObject.put("accuracy", gData.getAccuracy());
                // The cast to int drops any fractional part of the stored coordinate before
                // GeoFormatUtils.formatPoint formats it.
                jsonObject.put("longitude", GeoFormatUtils.formatPoint((int) gData.getLongitude()));
                jsonObject.put("latitude", GeoFormatUtils.formatPoint((int) gData.getLatitude()));
                jsonObject.put("time", TimeFormatUtil.formatTimeStamp(gData.getTimeStamp(), ""));
                jsonArray.put(jsonObject);
                gpsIds.add(gData.getTimeStamp());
            } catch (JSONException e) {
            }
        }
        // The whole batch travels as one JSON string parameter alongside the token and the task
        // guid.
        params.put("TrajectoryParam", jsonArray.toString());
        params.put("guid", task.guid);
        Call<PatrolTaskReportPositionBean> call = HttpService.getInstance().patrolTaskBatchReportPosition(params);    //巡查任务位置上报接口
        try {
            Response<PatrolTaskReportPositionBean> execute = call.execute();
            // An unsuccessful status, or a successful one with no body, shows a toast and returns
            // false. A body whose Data is null or not successful returns false without a toast.
            if (execute.isSuccessful() && execute.body() != null) {
                PatrolTaskReportPositionBean body = execute.body();
                boolean isSuccess = body.getData() != null && body.getData().IsSuccess;
                if (isSuccess) {
                    // 删除本地位置信息
                    DBHelper.getInstance().getGpsDataDao().deleteById(gpsIds, task.taskId);
                    return true;
                }
                return false;
            } else {
                ToastUtils.showShort("上传位置失败");
            }

        } catch (IOException e1) {
            // A network failure also returns false without a toast, and upload treats any false as
            // a failed GPS stage for the task.
            e1.printStackTrace();
        }
        return false;
    }


    /**
     * 上传巡查任务(包括GPS定位,媒体文件)
     *
     * @param patrolRecords                    上传任务
     * @param currentTask                      是否为当前任务
     */
    private void upload(ArrayList<PatrolTask> patrolRecords, boolean currentTask) {
        if (patrolRecords == null || patrolRecords.isEmpty()) return;
        // Without a network this returns before the try, so the finally block never runs and no
        // UploadTaskCompleteEvent is posted for this call.
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:NO network now. upload next time .");
            return;
        }

        HttpService service = HttpService.getInstance();
        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] uploading ... PrimaryKey["+android.os.Process.myPid()+"]:Total tasks "+patrolRecords.size()+" 个任务");
        // An exception escaping any task is swallowed by the outer catch, which ends the loop, so
        // the remaining tasks in the list are not attempted in this call.
        try {
            for (PatrolTask patrolTask : patrolRecords) {
                // 首先获取RecordId
                if (patrolTask.onlineTaskId == 0) {
                    MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:getting RecordId ...");
                     // PatrolHelper.getRecordId is expected to fill onlineTaskId. If the field
                     // stays 0, the upload still continues, and events are later reported with
                     // RecordID "0".
                     PatrolHelper.getRecordId(service, patrolTask);

                    if(patrolTask.onlineTaskId == 0){
                        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:get RecordId failed.");
                    }

                }
                // Starts true, so a task with no stored GPS points goes straight to the event
                // stage.
                boolean reportGpsSuccess = true;
                List<GpsData> gpsDataList = DBHelper.getInstance().getGpsData(patrolTask.taskId, 20);
                if (gpsDataList != null && !gpsDataList.isEmpty()) {
                    // A task without a recorded stop position takes the newest stored point of its
                    // track. Below, a nonzero stop position turns off the exception-stop flag.
                    if (patrolTask.taskStopLatitude == 0 || patrolTask.taskStopLongitude == 0) {
                        GpsData lastGpsData = DBHelper.getInstance().getLastGpsData(patrolTask.taskId);
                        patrolTask.taskStopLatitude = lastGpsData.getLatitude();
                        patrolTask.taskStopLongitude = lastGpsData.getLongitude();
                    }
                    // Counts every point sent, including a final batch that failed. For example,
                    // 45 stored points go out as batches of 20, 20 and 5, and the fourth query is
                    // empty, giving a count of 45. If the third batch fails, the count is still 45
                    // but reportGpsSuccess is false.
                    int reportGPSCount = 0;
                    // Ends only on a failed batch or an empty query. Each successful reportGPS
                    // deletes its batch, which is what lets the next query return fresh points.
                    while (true) {
                        boolean gpsSuccess = reportGPS(patrolTask, gpsDataList);
                        reportGPSCount = reportGPSCount+gpsDataList.size();
                        if (!gpsSuccess) {
                            reportGpsSuccess = false;
                            break;
                        }

                        gpsDataList = DBHelper.getInstance().getGpsData(patrolTask.taskId, 20);
                        if (gpsDataList == null || gpsDataList.isEmpty()) {
                            break;
                        }
                    }
                    MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:reportGPSCount."+reportGPSCount);
                }
                //上传事件
                if (reportGpsSuccess) {
                    // 获取事件
                    boolean allReportSuccess = true;
                    ReportEventBean reportEventBean;
                    Call<CommonBoolResultBean> commonBoolResultBeanCall;
                    // Processing mirrors executeWithoutTask, but each report carries the task's
                    // guid and RecordID, and media rows are looked up with source 0.
                    List<Attachment> attachments = DBHelper.getInstance().getAttachmentDao().getEventList(patrolTask.taskId);
                    if (attachments != null && attachments.size() >0) {
                        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") has event counts:" + attachments.size());
                        for (int i = 0; i < attachments.size(); i++) {
                            Attachment attachment = attachments.get(i);
                            if (attachment == null || attachment.uploadState == 1) continue;
                            try {
                                //上报事件
                                reportEventBean = null;
                                if (attachment.uploadState == 0) {
                                    HashMap<String, String> params = new HashMap<>();
                                    if (!TextUtils.isEmpty(attachment.httpParams)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(attachment.httpParams);
                                            Iterator<String> iterator = jsonObject.keys();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                params.put(key, jsonObject.optString(key, ""));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // These are put after the stored params, so they overwrite any
                                    // keys of the same name taken from httpParams.
                                    params.put("guid", patrolTask.guid);
                                    params.put("RecordID", String.valueOf(patrolTask.onlineTaskId));
                                    Response<ReportEventBean> reportEventBeanResponse = service.reportEvent(params).execute();
                                    reportEventBean = reportEventBeanResponse.body();
                                    MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") response:" + reportEventBeanResponse.toString());
                                    // A missing body is only logged here; the check below then
                                    // treats the event as refused and the loop continues with the
                                    // next one.
                                    if(reportEventBean == null){
                                        MLog.report(MLog.LogType.TYPE_REPORT,"PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") upload fail." );
                                    }
                                } else if (attachment.uploadState == 2) {
                                    reportEventBean = new ReportEventBean();
                                    ReportEventBean.ReportEventData data = new ReportEventBean.ReportEventData();
                                    data.EventID = attachment.eventId;
                                    reportEventBean.setData(data);
                                    reportEventBean.setCode("200");  //自己设定为成功,等待媒体文件上传
                                }

                                // As in executeWithoutTask, state 2 and the EventID are saved
                                // before the media step, so an interrupted media upload resumes
                                // later without reporting the event again.
                                if (reportEventBean != null && TextUtils.equals(reportEventBean.getCode(), "200")) {
                                    //上报事件成功
                                    // 更新上报状态,更新上报事件ID
                                    DBHelper.getInstance().getAttachmentDao().updateUploadingState(attachment.attachmentId, reportEventBean.getData().EventID, 2);

                                    //上传媒体文件
                                    List<Attachment> fileTypeList = DBHelper.getInstance().getAttachmentDao().getFileTypeList(attachment.uuid,0);
                                    if (fileTypeList == null || fileTypeList.isEmpty()) {
                                        //一并删除上报成功的附件
                                        DBHelper.getInstance().getAttachmentDao().deleteById(attachment.attachmentId);
                                        continue;
                                    }

                                    List<AttachmentEntity> entities = new ArrayList<>();
                                    int eventId = reportEventBean.getData().EventID;
                                    HashMap<String, String> params = new HashMap<>();
                                    // EventID joins the shared params only when the first media
                                    // row has httpParams that parse.
                                    if (!TextUtils.isEmpty(fileTypeList.get(0).httpParams)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(fileTypeList.get(0).httpParams);
                                            Iterator<String> iterator = jsonObject.keys();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                params.put(key, jsonObject.optString(key, ""));
                                            }
                                            params.put("EventID", String.valueOf(eventId));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    for (Attachment fileAttachment : fileTypeList) {
                                        AttachmentEntity attachmentEntity = null;
                                        if (!TextUtils.isEmpty(fileAttachment.attachmentJson)) {
                                            attachmentEntity = JsonUtils.fromJson(fileAttachment.attachmentJson, AttachmentEntity.class);
                                        }
                                        if (attachmentEntity == null) continue;
                                        entities.add(attachmentEntity);
                                    }

                                    MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") start to upload media files:" + entities.size());
                                    // An event with no usable entity stays in the table at state 2
                                    // without clearing allReportSuccess, so the task can still be
                                    // stopped and deleted below.
                                    if (entities.isEmpty()) continue;
                                    commonBoolResultBeanCall = service.uploadEventMediaFils(params, entities);
                                    try {
                                        Response<CommonBoolResultBean> response = commonBoolResultBeanCall.execute();
                                        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") upload media files response :" + response.toString());
                                        // Only a body with a successful Data object lets the media
                                        // rows and the event row be deleted.
                                        if (response.body() == null || response.body().Data == null || !response.body().Data.IsSuccess) {
                                            allReportSuccess = false;
                                        } else {
                                            for (Attachment fileAttachment : fileTypeList) {
                                                DBHelper.getInstance().getAttachmentDao().deleteById(fileAttachment.attachmentId);
                                            }

                                            //删除上报成功的事件
                                            DBHelper.getInstance().getAttachmentDao().deleteById(attachment.attachmentId);
                                        }
                                    } catch (IOException e) {
                                        allReportSuccess = false;
                                        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") upload media files Exception#2 :"+e.getMessage());
                                        // A network failure clears the flag and stops this task's
                                        // event loop. Later events wait for another call, while
                                        // GPS points already accepted remain deleted.
                                        break;
                                    }catch (Exception e){
                                        allReportSuccess = false;
                                        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") upload media files Exception :"+e.getMessage());
                                        break;
                                    }
                                } else {
                                    // A refused or empty report clears the flag but continues with
                                    // the next event, so each remaining event still gets its
                                    // attempt.
                                    allReportSuccess = false;
                                }
                            } catch (Exception e) {
                                allReportSuccess = false;
                                MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") upload media files Exception#3 :"+e.getMessage());
                                break;
                            }
                        }

                    } else {
                        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") no events");
                    }

                    //事件全部上报成功
                    if (allReportSuccess) {
                        // Only currentTask matters here, since the outer check already holds. The
                        // current task is neither stopped nor deleted, so its local records
                        // remain.
                        if (allReportSuccess && !currentTask) {
                            // 停止任务
                            boolean exceptionUpload = mExceptionUpload;
                            // exceptionUpload keeps the value given to execute only for a task
                            // whose stopped field is not 1 and whose stop coordinates include a
                            // zero. For example, execute(..., true) on a task with stopped 0 and
                            // no GPS points passes true, while a task with stopped 1 passes false.
                            if (patrolTask.stopped == 1) {
                                exceptionUpload = false;
                            } else if (patrolTask.taskStopLongitude != 0 && patrolTask.taskStopLatitude != 0) {
                                exceptionUpload = false;
                            }
                            // stopPatrol receives the task object with any stop position filled in
                            // above, before the record and its upload entry are deleted.
                            PatrolHelper.stopPatrol(patrolTask, exceptionUpload);
                        }

                        MLog.report(MLog.LogType.TYPE_REPORT,"[UploadTask] PrimaryKey["+android.os.Process.myPid()+"]:Task(id:"+patrolTask.taskId+") Upload all result is :" + allReportSuccess);
                        if (allReportSuccess && !currentTask) {
                            // Deletion is the last step for a task. A task that failed at any
                            // stage keeps both rows, so a later call retries it without the GPS
                            // points and events that were already removed.
                            DBHelper.getInstance().getPatrolRecordDao().deleteById(patrolTask.taskId);
                            DBHelper.getInstance().getUploadDao().deleteUploadTask(patrolTask.taskId);

                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Posted with source 0 whenever a non-current upload gets past the network check,
            // including when an exception ended the loop early.
            if (!currentTask) {
                EventBus.getDefault().post(new UploadTaskCompleteEvent(0));
            }
        }
    }

}
