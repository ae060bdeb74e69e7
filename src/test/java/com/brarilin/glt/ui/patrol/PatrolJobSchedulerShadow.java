/*
 * Replaces JobSchedulerImpl so that every enqueue carrying a work item appends that item's Intent
 * to the static WORK list, then defers to Robolectric's own handling. Tests read WORK to see what
 * was queued and deliver it themselves.
 */
package com.brarilin.glt.ui.patrol;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The job scheduler of the device: like Robolectric's, but it keeps the work items that
 * JobIntentService.enqueueWork hands over, so a test can deliver them to the service.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class PatrolJobSchedulerShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    public static final List<Intent> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // WORK is static and shared by every caller, so additions lock on the list itself.
        synchronized (WORK) {
            WORK.add(work.getIntent());
        }
        return super.enqueue(job, work);
    }
}
