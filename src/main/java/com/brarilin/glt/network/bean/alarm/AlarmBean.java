/*
 * Typed response for the alarm request, adding to BaseResData a Data payload that carries only the
 * CaseID.
 */
package com.brarilin.glt.network.bean.alarm;

import com.brarilin.glt.base.BaseResData;

public class AlarmBean extends BaseResData {

    private AlarmData Data;

    public AlarmData getData() {
        return Data;
    }

    public void setData(AlarmData data) {
        Data = data;
    }


    public static class AlarmData {
        public int CaseID;
    }


}
