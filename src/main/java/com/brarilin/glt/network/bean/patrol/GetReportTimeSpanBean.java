/*
 * Response carrying ReportTimeSpan as an int and MaxTolerance and Tolerance as doubles; this code
 * does not fix the units of any of them.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

public class GetReportTimeSpanBean extends BaseResData {
    private GetReportTimeSpanData Data;

    public GetReportTimeSpanData getData() {
        return Data;
    }

    public void setData(GetReportTimeSpanData data) {
        Data = data;
    }

    public static class GetReportTimeSpanData{
        public int ReportTimeSpan;
        public double MaxTolerance;
        public double Tolerance;
    }
}
