/*
 * Response holding TotalNum and a Rows list of EventCommentEntity records, each naming an event,
 * the user who acted, when, an operation type, a description and image, thumbnail, video and voice
 * paths. TotalNum is a separate field and nothing here ties it to the size of Rows.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.util.List;

/**
 * <p>描述：获取事件多媒体灭框实体类</p>
 */
public class VerifyEventCommentBean extends BaseResData {
    private VerifyEventCommentData Data;

    public VerifyEventCommentData getData() {
        return Data;
    }

    public void setData(VerifyEventCommentData data) {
        Data = data;
    }

    public static class VerifyEventCommentData {
        public int TotalNum;
        public List<EventCommentEntity> Rows;
    }

    /**
     * All fields, IDs and times included, are plain Strings, so callers must parse them themselves
     * and handle null for any that are unset.
     */
    public static class EventCommentEntity {
        public String ID;
        public String CreatedId;
        public String CreatedTime;
        public String LastModifyId;
        public String LastModifyTime;
        public String EventID;
        public String OptUserId;
        public String OptTime;
        public String OptType;
        public String Description;
        public String UserName;
        public String ImagePath;
        public String ThumbnailPath;
        public String VideoPath;
        public String VoicePath;
    }
}
