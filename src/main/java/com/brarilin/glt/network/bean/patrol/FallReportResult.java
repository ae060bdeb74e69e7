/*
 * Extends the base response with a nested Data object holding one int FallDownRecordID.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * @desc 摔倒上报返回结果
 **/
public class FallReportResult extends BaseResData {

    public ResultData Data;

    public static class ResultData {
        public int FallDownRecordID;
    }
}
