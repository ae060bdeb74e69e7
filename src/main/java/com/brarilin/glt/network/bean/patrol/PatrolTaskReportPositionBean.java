/*
 * Response wrapper whose Data carries only an IsSuccess flag, read through getData and null until
 * setData assigns it.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

public class PatrolTaskReportPositionBean extends BaseResData {
    private PatrolTaskReportPositionData Data;

    public PatrolTaskReportPositionData getData() {
        return Data;
    }

    public void setData(PatrolTaskReportPositionData data) {
        Data = data;
    }

    public static class PatrolTaskReportPositionData {
        public boolean IsSuccess;
    }
}
