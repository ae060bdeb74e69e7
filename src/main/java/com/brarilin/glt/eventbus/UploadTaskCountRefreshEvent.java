/*
 * Message whose only data is a public firstLaunch flag, false unless set.
 */
package com.brarilin.glt.eventbus;

/**
 * 通知上传任务的数据有变化
 */
public class UploadTaskCountRefreshEvent {

    public boolean firstLaunch;
}
