/*
 * Response wrapper whose Data holds a DispatchingProcessData, that is, a total count plus a list
 * of process records.
 */
package com.brarilin.glt.network.bean.dispatch;

import com.brarilin.glt.base.BaseResData;

/**
 * 创建消息调度
 */
public class DispatchMessageBean extends BaseResData {
    private DispatchingProcessData Data;

    public DispatchingProcessData getData() {
        return Data;
    }

    public void setData(DispatchingProcessData data) {
        Data = data;
    }
}
