/*
 * Schedules JobKeepAliveService through JobScheduler under the fixed job id 1, and destroy cancels
 * it. create first cancels any job this instance scheduled, so repeated calls replace the job
 * rather than stack it. On N and above the job is a single run 10 to 30 seconds out; on Lollipop
 * to M it asks for a 10-second period. Below Lollipop nothing is scheduled.
 */
package com.brarilin.glt.service;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.brarilin.glt.util.MLog;

/**
 * 通过JobScheduler定时调度JobKeepAliveService
 */
public class ServiceCreator {
    private static final int JOB_ID = 1;
    private JobScheduler mJobScheduler;

    public void create(Activity context) {
        MLog.report(MLog.LogType.TYPE_PATROL,"[ServiceCreator]current build.version.sdk_int is:" + Build.VERSION.SDK_INT);
        // Only the job this instance scheduled is cancelled; clearing the field means a null or
        // pre-Lollipop call leaves destroy with nothing to cancel.
        if (mJobScheduler != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mJobScheduler.cancel(JOB_ID);
        }
        mJobScheduler = null;

        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mJobScheduler = (JobScheduler) context.getApplicationContext()
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                ComponentName componentName = new ComponentName(context.getApplicationContext(),
                        JobKeepAliveService.class);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
                // setMinimumLatency and setOverrideDeadline give one run between 10000 and 30000
                // ms after scheduling, retried with linear 30-second backoff; setPeriodic cannot
                // be combined with them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMinimumLatency(10000);
                    builder.setOverrideDeadline(30000);
                    builder.setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR);
                } else {
                    builder.setPeriodic(10000);
                }
                JobInfo info = builder.build();
                mJobScheduler.schedule(info);
                MLog.report(MLog.LogType.TYPE_PATROL, "[ServiceCreator]JobSchedule start the job .");
            }
        } else {
            MLog.report(MLog.LogType.TYPE_PATROL, "[ServiceCreator]create failed.activity is null");
        }
    }


    public void destroy() {
        if (mJobScheduler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mJobScheduler.cancel(JOB_ID);
            }
            mJobScheduler = null;
        }
    }
}
