/*
 * Describes one media file attached to a dispatch process record: names, size, source and URLs,
 * all kept as strings, plus a success flag and an error message. DispatchAdapter reads only the
 * extension, the file URL and the thumbnail URL of each entry to build image or video items.
 */
package com.brarilin.glt.network.bean.dispatch;

/**
 * 调度消息媒体文件列表
 */
public class DispatchingProcessMediaFiles {

    private String ID;
    private String FileName;
    private String FileGuidName;
    private String FileThumbnailName;
    /**
     * DispatchAdapter compares this exactly against "mp4" to choose video or image, so it must be
     * non-null and lower-case for a video to be recognized.
     */
    private String FileExtensionName;
    private String SourceID;
    private String FileSize;
    private String PathConfigKey;
    /**
     * Used as the path for both images and videos in the media strip.
     */
    private String FileUrl;
    /**
     * Read only for videos; when it is empty, MediaAdapter shows a built-in icon instead.
     */
    private String FileThumbnailUrl;
    private String ErrorMsg;
    /**
     * Read through isSuccess and written through setSuccess; false until set.
     */
    private boolean IsSuccess;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public String getFileGuidName() {
        return FileGuidName;
    }

    public void setFileGuidName(String FileGuidName) {
        this.FileGuidName = FileGuidName;
    }

    public String getFileThumbnailName() {
        return FileThumbnailName;
    }

    public void setFileThumbnailName(String FileThumbnailName) {
        this.FileThumbnailName = FileThumbnailName;
    }

    public String getFileExtensionName() {
        return FileExtensionName;
    }

    public void setFileExtensionName(String FileExtensionName) {
        this.FileExtensionName = FileExtensionName;
    }

    public String getSourceID() {
        return SourceID;
    }

    public void setSourceID(String SourceID) {
        this.SourceID = SourceID;
    }

    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String FileSize) {
        this.FileSize = FileSize;
    }

    public String getPathConfigKey() {
        return PathConfigKey;
    }

    public void setPathConfigKey(String PathConfigKey) {
        this.PathConfigKey = PathConfigKey;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String FileUrl) {
        this.FileUrl = FileUrl;
    }

    public String getFileThumbnailUrl() {
        return FileThumbnailUrl;
    }

    public void setFileThumbnailUrl(String FileThumbnailUrl) {
        this.FileThumbnailUrl = FileThumbnailUrl;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }
}
