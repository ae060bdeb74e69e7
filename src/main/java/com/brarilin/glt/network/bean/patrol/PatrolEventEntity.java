/*
 * One event reported during a patrol, passed between screens as a Serializable object, so every
 * field, fold included, travels with it. Fields set only by the server have getters alone. Type,
 * child type, status, description, number and image path have setters and can be changed in the
 * app.
 */
package com.brarilin.glt.network.bean.patrol;

import java.io.Serializable;

/**
 * <p>描述：巡护中上报的事件</p>
 * The path fields hold '|'-separated paths or URLs; fold is the expanded state of the description
 * in the list.
 */
public class PatrolEventEntity implements Serializable {
    private String ID;
    private String EventType;
    private String EventChildType;
    private String Status;
    private String Description;
    private String EventNum;
    private String Address;
    private String ReportingTime;
    /**
     * Read as an int, and 0 when the response omits it.
     */
    private int ReportingType;
    /**
     * Splitting on the literal '|' gives one entry per file, e.g. "a.jpg|b.jpg" gives two images;
     * ThumbnailPath, VoicePath and VideoPath have the same form.
     */
    private String ImagePath;
    private String ThumbnailPath;
    private String VoicePath;
    private String VideoPath;
    /**
     * Starts false and is changed only through setFold.
     */
    private boolean fold;

    public String getID() {
        return ID;
    }

    public String getEventType() {
        return EventType;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public String getEventChildType() {
        return EventChildType;
    }

    public void setEventChildType(String eventChildType) {
        EventChildType = eventChildType;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getEventNum() {
        return EventNum;
    }

    public void setEventNum(String eventNum) {
        EventNum = eventNum;
    }

    public String getAddress() {
        return Address;
    }

    public String getReportingTime() {
        return ReportingTime;
    }

    public int getReportingType() {
        return ReportingType;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getThumbnailPath() {
        return ThumbnailPath;
    }

    public String getVoicePath() {
        return VoicePath;
    }

    public String getVideoPath() {
        return VideoPath;
    }

    public boolean isFold() {
        return fold;
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }
}
