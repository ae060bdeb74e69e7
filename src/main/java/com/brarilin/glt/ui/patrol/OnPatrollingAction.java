/*
 * Two calls, register and getPatrolFragment, tie the running patrol fragment to the activity that
 * hosts it.
 */
package com.brarilin.glt.ui.patrol;

/**
 * Implemented by the activity hosting a patrol: the running PatrollingFragment registers itself,
 * and other parts of the screen reach it through getPatrolFragment().
 */
public interface OnPatrollingAction {

    void register(PatrollingFragment fragment);

    PatrollingFragment getPatrolFragment();
}
