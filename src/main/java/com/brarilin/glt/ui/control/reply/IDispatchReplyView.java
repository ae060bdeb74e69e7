/*
 * A reply submit ends in either replySuccess or requestFail carrying a message.
 */
package com.brarilin.glt.ui.control.reply;

/**
 * Results of a reply submit, sent from the presenter back to the screen.
 */
public interface IDispatchReplyView {
    void replySuccess();
    void requestFail(String message);
}
