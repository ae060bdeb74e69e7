/*
 * One person who can take part in a dispatch, with the id, name and phone number read from the
 * response.
 */
package com.brarilin.glt.network.bean.dispatch;

import java.io.Serializable;

/**
 * 调度参与人员
 */
public class DispatchingParticipantsDataRows implements Serializable {

    private String ID;
    private String Name;
    private String Tel;
    /**
     * Ticked in the member picker; travels with the row through the intent extras.
     */
    public boolean isSelect;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getTel() {
        return Tel;
    }
}
