/*
 * Response holding an Acreage, an EventNum, an AverageDuration, an outline as nested coordinate
 * lists, a list of PatrolEventEntity events and a list of ForestMulchInfo points, each with an Id.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.util.ArrayList;
import java.util.List;

public class GetMyForestZoneBean extends BaseResData {
    private GetMyForestZoneData Data;

    public GetMyForestZoneData getData() {
        return Data;
    }

    public void setData(GetMyForestZoneData data) {
        Data = data;
    }

    public static class GetMyForestZoneData {
        public double Acreage;
        public int EventNum;
        public float AverageDuration;
        /**
         * Each inner list is its own sequence of points and reuses the coordinate type from
         * RecorddetailsBean.
         */
        public List<List<RecorddetailsBean.Data.Coordinates>> Coordinates;
        public ArrayList<PatrolEventEntity> EventInfos;
        public List<ForestMulchInfo> TreeInfos;
    }

    public static class ForestMulchInfo {
        public String Id;
        public RecorddetailsBean.Data.Coordinates CoordinateEntity;
    }
}
