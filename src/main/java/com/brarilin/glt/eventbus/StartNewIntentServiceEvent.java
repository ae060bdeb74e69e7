/*
 * Immutable message wrapping one PatrolTask, stored as given and returned unchanged by getTask.
 */
package com.brarilin.glt.eventbus;

import com.brarilin.glt.db.entity.PatrolTask;

public class StartNewIntentServiceEvent {

    private final PatrolTask mTask;

    public StartNewIntentServiceEvent(PatrolTask task) {
        mTask = task;
    }

    public PatrolTask getTask() {
        return mTask;
    }
}
