/*
 * General event bus message keyed by an event string. Each constructor sets that key plus at most
 * one payload: a number string, an int type or a bitmap. A getter for a payload that no
 * constructor set returns null or 0.
 */
package com.brarilin.glt.eventbus;

import android.graphics.Bitmap;

public class Event {

    String event;
    private String number;
    private int type;
    private Bitmap bitmap;

    public Event(String event) {
        this.event = event;

    }

    public Event(String event, int type) {
        this.event = event;
        this.type = type;

    }

    public Event(String event, String number) {
        this.event = event;
        this.number = number;

    }

    public Event(String event, Bitmap bitmap) {
        this.event = event;
        this.bitmap = bitmap;
    }

    public Bitmap getEventBitmap() {
        return bitmap;
    }

    public String getEventString() {
        return number;
    }

    public int getEventInt() {
        return type;
    }

    public String getEvent() {
        return event;
    }

}
