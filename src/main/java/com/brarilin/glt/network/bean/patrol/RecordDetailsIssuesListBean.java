/*
 * One page of the events reported on a patrol record; Data and its Rows can each be null when
 * absent from the response.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.util.List;

/**
 * <p>描述：巡护记录上报的问题列表（分页）</p>
 */
public class RecordDetailsIssuesListBean extends BaseResData {

    private Data Data;

    public Data getData() {
        return Data;
    }

    public static class Data {
        private List<PatrolEventEntity> Rows;

        public List<PatrolEventEntity> getRows() {
            return Rows;
        }
    }
}
