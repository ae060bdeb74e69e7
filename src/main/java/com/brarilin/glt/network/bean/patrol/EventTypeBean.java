/*
 * Response holding a list of EventTypeData entries, and both the bean and its entries implement
 * Serializable.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.io.Serializable;
import java.util.List;

/**
 * <p>描述：事件数据实体</p>
 */
public class EventTypeBean extends BaseResData implements Serializable {
    private List<EventTypeData> Data;

    public List<EventTypeData> getData() {
        return Data;
    }

    public void setData(List<EventTypeData> data) {
        Data = data;
    }

    public static class EventTypeData implements Serializable{
        public String ID;
        public String Name;
        public int DataType;
        public String ParentID;
        public String ParentName;
        public String Remark;
        public String Icon;
        public boolean IsParent;
        public boolean HasEventDealPlan;
        public String CreatedTime;
        public String CreatedId;
        public String LastModifyTime;
        public String LastModifyId;
        /**
         * Entries of the same type nest here, so event types form a tree; IsParent, ParentID and
         * ParentName are separate fields that nothing here keeps consistent with Child.
         */
        public List<EventTypeData> Child;
    }
}
