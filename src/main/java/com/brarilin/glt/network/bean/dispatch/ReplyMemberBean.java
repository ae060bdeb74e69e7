/*
 * Response wrapper whose Data holds the participant rows listed as reply members; Data stays null
 * until setData is called.
 */
package com.brarilin.glt.network.bean.dispatch;

import com.brarilin.glt.base.BaseResData;

/**
 * 回复人员
 */
public class ReplyMemberBean extends BaseResData {

    private DispatchingParticipantsData Data;

    public DispatchingParticipantsData getData() {
        return Data;
    }

    public void setData(DispatchingParticipantsData data) {
        Data = data;
    }
}
