package com.brarilin.glt.network.bean.dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * 调度过程消息（列表行与消息详情）
 */
public class DispatchingProcessDataRows {

    private String ID;
    /**
     * "0" dispatch, "1" reply, "2" data collection.
     */
    private String Type;
    private String TypeName;
    private String Name;
    private String Description;
    private String CreatedTime;
    /**
     * Passed as it is to the map page's setMapPoint; "Null" or "" means no point.
     */
    private String Coordinate;
    /**
     * Null when the response omits it; only getMediaFiles reads it, and it replaces null with a
     * list.
     */
    private List<DispatchingProcessMediaFiles> MediaFiles;

    public String getID() {
        return ID;
    }

    public String getType() {
        return Type;
    }

    public String getTypeName() {
        return TypeName;
    }

    public String getName() {
        return Name;
    }

    public String getDescription() {
        return Description;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    public String getCoordinate() {
        return Coordinate;
    }

    /**
     * Never null: a message without files gives an empty list.
     */
    public List<DispatchingProcessMediaFiles> getMediaFiles() {
        // The new empty list is stored in the row, so later calls return that same list and any
        // items added to it stay with this row.
        if (MediaFiles == null) {
            MediaFiles = new ArrayList<>();
        }
        return MediaFiles;
    }
}
