/*
 * Wraps a list of patrol event entities as one message; the list is held by reference, and the
 * setter lets it be replaced after construction.
 */
package com.brarilin.glt.eventbus;

import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;

import java.util.List;

/**
 * 刷新审核页面巡护消息列表.
 */
public class RefreshVerifyPatrolEvent {

    private List<PatrolEventEntity> eventList;

    public RefreshVerifyPatrolEvent(List<PatrolEventEntity> eventList) {
        this.eventList = eventList;
    }

    public List<PatrolEventEntity> getEventList() {
        return eventList;
    }

    public void setEventList(List<PatrolEventEntity> eventList) {
        this.eventList = eventList;
    }
}
