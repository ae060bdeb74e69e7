/*
 * Lists preselectable event kinds, each with the numeric DataType it matches.
 */
package com.brarilin.glt.ui.patrol.reportevent;

/**
 * Desc:上报事件时 type 接口传值
 */
public enum SelectedEventType {
    /**
     * 消防 1
     */
    FIRE_EVENT(1);

    private int value;

    SelectedEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
