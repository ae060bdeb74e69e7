package com.brarilin.glt.network.bean.patrol;

/**
 * <p>描述：上报巡护位置的结果</p>
 * Only handed from the presenter to the view; no field is read.
 */
public class ReportPointEntity {
}
