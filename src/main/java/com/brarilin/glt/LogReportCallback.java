/*
 * Callback that reports completion, or an error message, of a log report.
 */
package com.brarilin.glt;

public interface LogReportCallback {
    void complete();
    void error(String error);
}
