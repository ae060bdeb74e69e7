package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：巡护记录自动填报信息</p>
 * Only the envelope is read.
 */
public class AutoinfoBean extends BaseResData {
}
