/*
 * Holds one event type as an id plus a parent name and a child name, and flattens those three
 * strings into a Parcel so the object can be passed between Android components.
 */
package com.brarilin.glt.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EventTypeEntity implements Parcelable {
    public String eventTypeId;
    public String eventTypeParentName;
    public String eventTypeChildName;

    public static final Parcelable.Creator<EventTypeEntity> CREATOR = new Parcelable.Creator<EventTypeEntity>() {
        @Override
        public EventTypeEntity createFromParcel(Parcel in) {
            return new EventTypeEntity(in);
        }

        @Override
        public EventTypeEntity[] newArray(int size) {
            return new EventTypeEntity[size];
        }
    };

    public EventTypeEntity() {
    }

    /**
     * Reads the three strings in exactly the order writeToParcel writes them; reordering either
     * side alone would swap field values when the object is rebuilt.
     */
    protected EventTypeEntity(Parcel in) {
        eventTypeId = in.readString();
        eventTypeParentName = in.readString();
        eventTypeChildName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventTypeId);
        dest.writeString(eventTypeParentName);
        dest.writeString(eventTypeChildName);
    }
}
