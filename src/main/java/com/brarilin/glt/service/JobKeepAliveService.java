/*
 * A JobScheduler job that checks whether PatrollingService is running and starts it if not, using
 * startForegroundService on Android O and above and startService below. On O and above, the job
 * service also moves itself to the foreground in onCreate with notification id 10000.
 * ServiceCreator schedules this job.
 */
package com.brarilin.glt.service;

import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.brarilin.glt.keepalive.PatrollingService;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.ServiceUtils;

/**
 * 利用JobScheduler实现定时拉起
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobKeepAliveService extends JobService {

    private static final int ID = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Any Throwable from startForeground is ignored, so the job still runs.
                startForeground(ID, new Notification());
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!ServiceUtils.isServiceWork(getApplicationContext(), PatrollingService.class.getName())) {
            try {
                Intent intent = new Intent(getApplicationContext(), PatrollingService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                MLog.report(MLog.LogType.TYPE_PATROL, "[JobKeepAliveService] restart ForegroundService !");
            } catch (Throwable e) {
            }
        } else {
            MLog.report(MLog.LogType.TYPE_PATROL, "[JobKeepAliveService] PatrollingService is running. do nothing.");
        }
        // Returning true tells JobScheduler the work is still in progress; with no jobFinished
        // call here, the job stays active until the system stops it.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job when the system stops it early.
        return true;
    }
}
