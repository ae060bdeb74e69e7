/*
 * Record of one attachment or event waiting for upload; it ties a task and an event to a type, an
 * upload state, a batch uuid, and the stored request parameters and JSON.
 */
package com.brarilin.glt.db.entity;

import android.arch.persistence.room.PrimaryKey;

public class Attachment {

    /**
     * Values for uploadState, which starts at NOT_UPLOAD.
     */
    public static final int NOT_UPLOAD= 0;//0 未上传：0
    public static final int UPLOAD_SUCCESS= 1;//1 上传成功：1
    public static final int UPLOAD_PART_FAIL = 2;//2 部分上传失败：2
    public static final int TYPE_EVENT = 0;//0 不带音视频事件
    public static final int TYPE_VOICE = 1;//1 语音：1
    public static final int TYPE_PHOTO=  2;//2  照片: 2
    public static final int TYPE_VIDEO = 3;//3更多类型照片：3
    @PrimaryKey(autoGenerate = true)
    public int attachmentId;
    public int taskId;
    public int eventId=0;
    public int type;
    public int uploadState = 0;//0 未上传：0
    public String uuid;//批次号
    private final int addFrom;  // 0: 任务中的事件  1：新建事件
    public String httpParams;//上传参数
    public String attachmentJson;//数据json
    /**
     * addFrom is fixed here and read only through getAddFrom, because the field is private and
     * final.
     */
    public Attachment(int addFrom){
        this.addFrom = addFrom;
    }

    public int getAddFrom() {
        return addFrom;
    }

    @Override
    public String toString() {
        return "attId=>"+attachmentId+"+taskId=>"+taskId+"+uuid=>"+uuid
                + ",addFrom="+addFrom+",httpParams="+httpParams+",attachmentJson="+attachmentJson;

    }

}
