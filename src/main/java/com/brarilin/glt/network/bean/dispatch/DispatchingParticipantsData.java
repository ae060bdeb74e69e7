/*
 * Holds the participant rows that ReplyMemberBean returns and that AddReplyMemberAdapter and
 * ReplierAdapter display; Rows is null until set.
 */
package com.brarilin.glt.network.bean.dispatch;

import java.util.ArrayList;

public class DispatchingParticipantsData {

    private ArrayList<DispatchingParticipantsDataRows> Rows;

    public ArrayList<DispatchingParticipantsDataRows> getRows() {
        return Rows;
    }

    public void setRows(ArrayList<DispatchingParticipantsDataRows> Rows) {
        this.Rows = Rows;
    }
}
