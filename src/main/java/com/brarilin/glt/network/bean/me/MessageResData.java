/*
 * Response bean whose whole payload is one Integer in Data, left null when the response has none.
 */
package com.brarilin.glt.network.bean.me;

import com.brarilin.glt.base.BaseResData;

public class MessageResData extends BaseResData {
    public Integer Data;


    public Integer getData() {
        return Data;
    }

    public void setData(int Data) {
        this.Data = Data;
    }
}
