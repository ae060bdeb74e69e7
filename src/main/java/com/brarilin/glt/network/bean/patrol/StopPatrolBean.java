/*
 * Response wrapper for ending a patrol, whose Data carries only an IsSuccess flag and stays null
 * until setData assigns it.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：结束巡护实体类</p>
 */
public class StopPatrolBean extends BaseResData {
    private StopPatrolData Data;

    public StopPatrolData getData() {
        return Data;
    }

    public void setData(StopPatrolData data) {
        Data = data;
    }


    public static class StopPatrolData {
        public boolean IsSuccess;
    }
}
