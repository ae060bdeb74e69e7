package com.brarilin.glt.network.bean.dispatch;

import com.brarilin.glt.base.BaseResData;

/**
 * 创建消息数据采集
 */
public class DataCollectionBean extends BaseResData {

}
