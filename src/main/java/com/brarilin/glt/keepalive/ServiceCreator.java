/*
 * Schedules a JobScheduler job for JobKeepAliveService under one fixed job id, and destroy()
 * cancels it. create() cancels any job this instance scheduled before, so repeated calls leave at
 * most one pending job, and a null activity leaves none.
 */
package com.brarilin.glt.keepalive;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.brarilin.glt.service.JobKeepAliveService;
import com.brarilin.glt.util.MLog;

public class ServiceCreator {

    private JobScheduler jobScheduler;
    private static final int JOB_ID = 1;

    public void create(Activity activity) {

        MLog.report(MLog.LogType.TYPE_PATROL,"[ServiceCreator]current build.version.sdk_int is:" + Build.VERSION.SDK_INT);

        // The field is cleared before the activity check, so with a null activity this instance
        // ends with no scheduler and no job.
        if (jobScheduler != null && Build.VERSION.SDK_INT >= 21) {
            jobScheduler.cancel(JOB_ID);
        }
        jobScheduler = null;

        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                jobScheduler = (JobScheduler) activity.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ComponentName componentName = new ComponentName(activity.getApplicationContext(), JobKeepAliveService.class);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
                // On API 24+ this one-shot job runs once, between 10 and 30 seconds after
                // scheduling, and has 30-second linear backoff if it asks to be rescheduled;
                // periodic jobs there are clamped to at least 15 minutes.
                if (Build.VERSION.SDK_INT >= 24) {
                    builder.setMinimumLatency(10 * 1000);
                    builder.setOverrideDeadline(30 * 1000);
                    builder.setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
                } else {
                    // On API 21 to 23 the job repeats about every 10 seconds until cancelled.
                    builder.setPeriodic(10 * 1000);
                }
                JobInfo jobInfo = builder.build();
                // Scheduling with an id already pending replaces that job.
                jobScheduler.schedule(jobInfo);
                MLog.report(MLog.LogType.TYPE_PATROL,"[ServiceCreator]JobSchedule start the job .");
            }
        } else {
            MLog.report(MLog.LogType.TYPE_PATROL,"[ServiceCreator]create failed.activity is null");
        }
    }

    /**
     * Does nothing unless this instance's create() stored a scheduler.
     */
    public void destroy() {
        if (jobScheduler != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                jobScheduler.cancel(JOB_ID);
            }
            jobScheduler = null;
        }
    }
}
