/*
 * Response wrapper whose Data carries only an IsSuccess flag; getData returns null until setData
 * assigns Data.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：验证事件是否存在实体类</p>
 */
public class VerifyEventBean extends BaseResData {
    private VerifyEventData Data;

    public VerifyEventData getData() {
        return Data;
    }

    public void setData(VerifyEventData data) {
        Data = data;
    }



    public static class VerifyEventData {
        public boolean IsSuccess;
    }
}
