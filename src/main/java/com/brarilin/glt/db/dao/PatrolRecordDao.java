/*
 * Declares storage for PatrolTask records. The operations create a task, change its status,
 * distance, stop address, report state, online id, and start or stop details by local taskId, and
 * delete a task. Tasks can be fetched by local or online id, as the current task, or as the
 * unfinished ones.
 */
package com.brarilin.glt.db.dao;

import com.brarilin.glt.db.entity.PatrolTask;

import java.util.List;

public interface PatrolRecordDao {
    long startNewTask(PatrolTask patrol);

    void updateTask(int status, int taskId);

    void setOnlineTaskId(int taskId, int onlineTaskId);

    void updateDistance(int distance, int taskId);

    void updateAddress(String stopAddress, int taskId);

    void updateStopReportState(int stopReportState, int taskId);

    PatrolTask getCurrentTask();

    PatrolTask getPatrolTask(int taskId);

    PatrolTask getPatrolTaskByOnlineId(int onlineTaskId);

    List<PatrolTask> getAllUnFinishTasks();

    List<PatrolTask> getAllTasksForTest();

    public int getIdlePatrolRecord();

    public void stopTask(double endLatitude, double endLongitude, long endTime, int isUploaded, int patrolDistance, int taskId);

    public void updateTaskStartInfo(double startLatitude, double startLongitude, int isUploaded, int taskId);

    public void deleteById(int taskId);

    PatrolTask getCurrentTask(String s);
}
