/*
 * Response whose Data carries an EventID; toString prints only Data, as "Data=EventID=5" for
 * EventID 5 or "Data=null" when unset, and leaves out BaseResData's fields.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：上报事件返回实体类</p>
 */
public class ReportEventBean extends BaseResData {
    private ReportEventData Data;

    @Override
    public String toString() {
        return "Data=" + Data;
    }

    public ReportEventData getData() {
        return Data;
    }

    public void setData(ReportEventData data) {
        Data = data;
    }



    public static class ReportEventData {
        public int EventID;

        @Override
        public String toString() {
            return "EventID=" + EventID;
        }
    }
}
