/*
 * Carries one PatrolTask, fixed at construction in a final field and returned by getPatrolTask.
 */
package com.brarilin.glt.ui.patrol;

import com.brarilin.glt.db.entity.PatrolTask;

public class UploadPatrolEvent {
    private final PatrolTask mPatrolTask;

    public UploadPatrolEvent(PatrolTask patrolTask) {
        this.mPatrolTask = patrolTask;
    }

    public PatrolTask getPatrolTask() {
        return mPatrolTask;
    }
}
