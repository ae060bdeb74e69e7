package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：填报巡护记录的结果</p>
 * Only the envelope is read.
 */
public class ReportrecordinfoBean extends BaseResData {
}
