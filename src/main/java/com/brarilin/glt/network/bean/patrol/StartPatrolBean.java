/*
 * Response whose Data carries a RecordID and an IsNew flag; toString shows only Data, so RecordID
 * 12 with IsNew false prints "Data=RecordID=12,IsNew=false", and an unset Data prints "Data=null".
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：开始巡护实体类</p>
 */
public class StartPatrolBean extends BaseResData {
    private StartPatrolData Data;

    @Override
    public String toString() {
        return "Data=" + Data;
    }

    public StartPatrolData getData() {
        return Data;
    }

    public void setData(StartPatrolData data) {
        Data = data;
    }



    public static class StartPatrolData {
        public int RecordID;
        public boolean IsNew;

        @Override
        public String toString() {
            return "RecordID=" + RecordID + ",IsNew=" + IsNew;
        }
    }
}
