/*
 * Carries one loaded page of event comments together with the total comment count.
 */
package com.brarilin.glt.others;

import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;

import java.util.List;

/**
 * 一页事件评论及评论总数
 */
public class GetCommentEvent {
    /**
     * This is the count over all comments, not the size of commentList.
     */
    public int totalNum;
    public List<VerifyEventCommentBean.EventCommentEntity> commentList;

    public GetCommentEvent(int totalNum, List<VerifyEventCommentBean.EventCommentEntity> commentList) {
        this.totalNum = totalNum;
        this.commentList = commentList;
    }
}
