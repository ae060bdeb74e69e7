/*
 * Bundles, as one message object, a string parameter map, a related event UID, an event type and a
 * list of attachments, plus an integer from code that can be changed after construction.
 */
package com.brarilin.glt.eventbus;

import com.brarilin.glt.entity.EventTypeEntity;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;

import java.util.HashMap;
import java.util.List;

public class AddEventTypeAttachmentEvent {
    private HashMap<String, String> params;
    private String relateEventUID;
    private EventTypeEntity eventTypeEntity;
    private List<AttachmentEntity> attachmentList;
    /**
     * Stays 0 unless setFrom is called; no other field has a setter.
     */
    private int from = 0;

    /**
     * Stores the given map and list themselves, not copies, so changes the sender makes later show
     * through the getters.
     */
    public AddEventTypeAttachmentEvent(HashMap<String, String> params, String relateEventUID, EventTypeEntity eventTypeEntity, List<AttachmentEntity> attachmentList) {
        this.params = params;
        this.relateEventUID = relateEventUID;
        this.eventTypeEntity = eventTypeEntity;
        this.attachmentList = attachmentList;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getRelateEventUID() {
        return relateEventUID;
    }

    public EventTypeEntity getEventTypeEntity() {
        return eventTypeEntity;
    }

    public List<AttachmentEntity> getAttachmentList() {
        return attachmentList;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
