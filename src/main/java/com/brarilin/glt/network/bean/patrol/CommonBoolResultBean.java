/*
 * Response wrapper whose nested Data holds only an IsSuccess flag, and Data is null until
 * assigned.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：通用返回结果（返回true false）</p>
 */
public class CommonBoolResultBean extends BaseResData {
    public CommonResultData Data;

    public static class CommonResultData{
        public boolean IsSuccess;
    }
}
