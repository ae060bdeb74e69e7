/*
 * Same single firstLaunch flag as UploadTaskCountRefreshEvent, but a distinct type for
 * subscribers.
 */
package com.brarilin.glt.eventbus;

/**
 * 通知上传任务的数据有变化
 */
public class UploadTaskCountRefreshEvent2 {

    public boolean firstLaunch;
}
