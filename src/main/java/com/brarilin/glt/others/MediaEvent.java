/*
 * Carries a capture result to its receiver. The two-argument constructor leaves during at 0, as
 * used for images.
 */
package com.brarilin.glt.others;

/**
 * 拍照/录像结果: type 2 图片, 3 视频(filePath 为空表示取消), during 为视频秒数
 */
public class MediaEvent {
    public int type;
    public String filePath;
    public int during;

    public MediaEvent(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }

    public MediaEvent(int type, String filePath, int during) {
        this.type = type;
        this.filePath = filePath;
        this.during = during;
    }
}
