/*
 * Background upload worker: callers queue an Intent through enqueueWork, and onHandleWork chooses
 * one of three paths from its extras. It can upload every task recorded in the local upload table,
 * upload one PatrolTask carried in the Intent, or report with no task at all. Each path hands the
 * work to UploadTaskHandler. Nothing happens when the application instance is missing or the
 * network is unavailable, and the Intent is not kept for a later try.
 */
package com.brarilin.glt.service;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.db.entity.UploadTask;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 上报服务
 **/
public class UploadJobService extends JobIntentService {

    /**
     * 是否处理传入的任务
     */
    public static final String EXTRA_CURRENT_TASK = "GLT_EXTRA_CURRENT_TASK";
    /**
     * 是否处理本地保存的任务
     */
    public static final String EXTRA_UPLOAD_TASKS = "GLT_EXTRA_UPLOAD_TASKS";
    /**
     * 处理没有绑定考勤任务的数据上报
     */
    public static final String EXTRA_REPORT_WITHOUT_TASK = "GLT_EXTRA_REPORT_WITHOUT_TASK";
    /**
     * Int extra telling executeWithoutTask where a task-less report came from; it defaults to 1
     * when absent.
     */
    public static final String EXTRA_REPORT_FROM = "GLT_EXTRA_REPORT_FROM";
    /**
     * Boolean extra read on every task path and passed to UploadTaskHandler as its third argument;
     * absent means false.
     */
    public static final String EXTRA_EXCEPTION_OVER = "GLT_EXTRA_EXCEPTION_OVER";
    public static final String EXTRA_FIELD_INVESTIGATION_TASK = "FIELD_INVESTIGATION_TASK";
    /**
     * JobIntentService needs the same job ID on every enqueue for this service class.
     */
    public static final int JOB_ID = 10111;


    /**
     * Uses the application context, so callers need no Context of their own; BaseApplication must
     * already be set up.
     */
    public static void enqueueWork(Intent work) {
        enqueueWork(BaseApplication.getApplication(), UploadJobService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the JobIntentService worker thread. Extras are tested in a fixed order: stored tasks
     * first, then the passed task, then the task-less report. If an Intent carries several of
     * them, only the first match is handled.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        BaseApplication context = BaseApplication.getApplication();
        if (context != null) {
            if (NetUtils.canNetworking(context)) {
                boolean isExceptionOver = intent.getBooleanExtra(EXTRA_EXCEPTION_OVER, false);
                if (intent.hasExtra(EXTRA_UPLOAD_TASKS)) {
                    List<UploadTask> uploadTasks = DBHelper.getInstance().getUploadDao().getUploadTasks();
                    if (uploadTasks != null && !uploadTasks.isEmpty()) {
                        ArrayList<PatrolTask> patrolTasks = new ArrayList<>();
                        // Each upload entry is joined with its patrol record; an entry whose
                        // record no longer exists is deleted so later runs stop looking it up.
                        for (UploadTask uploadTask : uploadTasks) {
                            PatrolTask patrolTask = DBHelper.getInstance().getPatrolRecordDao().getPatrolTask(uploadTask.taskId);
                            if (patrolTask != null) {
                                patrolTasks.add(patrolTask);
                            } else {
                                DBHelper.getInstance().getUploadDao().deleteUploadTask(uploadTask.taskId);
                            }
                        }
                        MLog.report(MLog.LogType.TYPE_REPORT, "Upload service handle task size is:" + (patrolTasks.size()));
                        // Every entry may have been dropped as orphaned; in that case there is
                        // nothing to hand to the handler.
                        if (patrolTasks.isEmpty()) {
                            return;
                        }
                        // The second argument only records whether the Intent also carried
                        // EXTRA_CURRENT_TASK; the serialized task itself is not read on this path.
                        new UploadTaskHandler().execute(patrolTasks, intent.hasExtra(EXTRA_CURRENT_TASK), isExceptionOver);
                    } else {
                        MLog.report(MLog.LogType.TYPE_REPORT, "Upload service handle task size is empty .");
                    }
                } else if (intent.hasExtra(EXTRA_CURRENT_TASK)) {
                    // The task arrives as a Serializable extra, so the sender must put a
                    // PatrolTask under this key or the cast fails.
                    PatrolTask patrolTask = (PatrolTask) intent.getSerializableExtra(EXTRA_CURRENT_TASK);
                    if (patrolTask == null) {
                        LogUtils.e("patrolTask is null ");
                        return;
                    }
                    ArrayList<PatrolTask> patrolTasks = new ArrayList<>();
                    patrolTasks.add(patrolTask);
                    // On this path the second argument is always true, since EXTRA_CURRENT_TASK
                    // was just found.
                    new UploadTaskHandler().execute(patrolTasks, intent.hasExtra(EXTRA_CURRENT_TASK), isExceptionOver);
                } else if (intent.hasExtra(EXTRA_REPORT_WITHOUT_TASK)) {
                    int from = intent.getIntExtra(EXTRA_REPORT_FROM, 1);
                    UploadTaskHandler handler = new UploadTaskHandler();
                    handler.executeWithoutTask(from);
                }
            }
        }
    }
}
