/*
 * Response wrapper whose Data is a single process record, the same row type that DispatchAdapter
 * renders in its list.
 */
package com.brarilin.glt.network.bean.dispatch;

import com.brarilin.glt.base.BaseResData;

/**
 * 消息详情
 */
public class DispatchProcessDetailBean extends BaseResData {

    private DispatchingProcessDataRows Data;

    public DispatchingProcessDataRows getData() {
        return Data;
    }

    public void setData(DispatchingProcessDataRows data) {
        Data = data;
    }
}
