package com.brarilin.glt.trtccalling.model.impl.base;

/**
 * 离线消息容器
 */

public class OfflineMessageContainerBean {

    /**
     * 离线包体，自定义
     */
    public OfflineMessageBean entity;

}
