/*
 * Wraps a list of PatrolEventEntity objects; the setter keeps the given list itself, and the field
 * is null until set.
 */
package com.brarilin.glt.network.bean.patrol;

import java.util.List;

/**
 * <p>描述：EventList序列化bundle对象</p>
 */
public class EventListBundle {
    private List<PatrolEventEntity> eventList;

    public List<PatrolEventEntity> getEventList() {
        return eventList;
    }

    public void setEventList(List<PatrolEventEntity> eventList) {
        this.eventList = eventList;
    }
}
