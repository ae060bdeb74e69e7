/*
 * Holds one picked attachment's file path, preview path and length for the media lists. Each
 * subclass only fixes the type code, so callers can tell voice, image and video apart by getType()
 * alone.
 */
package com.brarilin.glt.network.bean.reportevent;

/**
 * One picked attachment shown in the media lists. getType() uses the attachment codes of
 * AttachmentEntity: 1 voice, 2 image, 3 video.
 */
public abstract class BaseMediaBean {

    private String filePath;
    /**
     * Path of the preview image. It is null until set.
     */
    private String thumbnailFile;
    /**
     * Whole seconds; VoiceAdapter prints it with %d.
     */
    private int duration;

    public abstract int getType();

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailFile() {
        return thumbnailFile;
    }

    public void setThumbnailFile(String thumbnailFile) {
        this.thumbnailFile = thumbnailFile;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
