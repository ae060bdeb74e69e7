/*
 * Wraps an ArrayList of Float readings; the list reference is stored and returned as given, not
 * copied, so any change either side makes is shared.
 */
package com.brarilin.glt.eventbus;

import java.util.ArrayList;

/**
 * 接收信号信息
 */
public class SignalInfoEvent {

    private ArrayList<Float> snrList;

    public SignalInfoEvent(ArrayList<Float> snrList) {
        this.snrList = snrList;
    }

    public ArrayList<Float> getSnrList() {
        return snrList;
    }

    public void setSnrList(ArrayList<Float> snrList) {
        this.snrList = snrList;
    }
}
