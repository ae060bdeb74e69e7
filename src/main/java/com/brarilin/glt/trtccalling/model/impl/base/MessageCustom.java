/*
 * Plain data holder for a custom message: version, business ID, operating user and content, plus
 * two known business ID values.
 */
package com.brarilin.glt.trtccalling.model.impl.base;

public class MessageCustom {
    // 视频通话
    public static final String BUSINESS_ID_AV_CALL     = "av_call";
    public static final String BUSINESS_ID_GROUP_CREATE = "group_create";
    public              int    version                 = 0;
    public              String businessID;
    public              String opUser;
    public              String content;
}
