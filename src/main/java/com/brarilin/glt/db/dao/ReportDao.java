/*
 * Declares adding a Report, fetching one by taskId, and deleting reports by report id or by task
 * id.
 */
package com.brarilin.glt.db.dao;

import com.brarilin.glt.db.entity.Report;

import java.util.List;

public interface ReportDao {
    long addNewReport(Report report);

    Report getReport(int taskId);

    public void deleteReport(int reportId);

    public void deleteByTaskId(int taskId);

    List<Report> getAllReportsForTest();
}
