package com.brarilin.glt.trtccalling.model.impl.base;

/**
 * 离线消息包体，自定义（OfflineMessageContainerBean.entity）
 */
public class OfflineMessageBean {
}
