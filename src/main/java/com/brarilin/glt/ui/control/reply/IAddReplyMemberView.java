/*
 * Carries the two outcomes of loading reply participants: the list of participant rows, or a
 * failure message.
 */
package com.brarilin.glt.ui.control.reply;

import com.brarilin.glt.network.bean.dispatch.DispatchingParticipantsDataRows;

import java.util.ArrayList;

/**
 * Results of the participant request, sent from AddReplyMemberPresenter back to the screen.
 */
public interface IAddReplyMemberView {
    void getMemberSuccess(ArrayList<DispatchingParticipantsDataRows> members);
    void requestFail(String message);
}
