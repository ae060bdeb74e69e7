/*
 * Declares the MVP contract for a patrol task screen. The Model turns a map of string request
 * parameters into a Retrofit Call for six operations: forest zone, task details, report interval,
 * start, position report and stop. The Presenter exposes the same six operations, some with extra
 * flags. The View receives unwrapped data objects, or an error string through fail. A returned
 * Call does nothing until the caller executes or enqueues it, and each Call may run only once.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.bean.patrol.GetMyForestZoneBean;
import com.brarilin.glt.network.bean.patrol.GetReportTimeSpanBean;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.network.bean.patrol.PatrolTaskReportPositionBean;
import com.brarilin.glt.network.bean.patrol.RecorddetailsBean;
import com.brarilin.glt.network.bean.patrol.ReportPointEntity;
import com.brarilin.glt.network.bean.patrol.StartPatrolBean;
import com.brarilin.glt.network.bean.patrol.StopPatrolBean;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public interface ForestCampTaskContract {
    interface Model{
        Call<GetMyForestZoneBean> getMyForestZone(HashMap<String,String> params);
        Call<RecorddetailsBean> getTaskDetails(HashMap<String,String> params);
        Call<GetReportTimeSpanBean> getReportTimeSpan(HashMap<String,String> params);
        Call<StartPatrolBean> startTask(HashMap<String,String> params);
        Call<PatrolTaskReportPositionBean> reportPosition(HashMap<String,String> params);
        Call<StopPatrolBean> stopTask(HashMap<String,String> params);
    }

    interface Presenter extends IPresenter {
        void getMyForestZone(HashMap<String,String> params, boolean isSubmit);
        void getTaskDetails(HashMap<String,String> params);
        void getReportTimeSpan(HashMap<String,String> params);
        void startTask(HashMap<String,String> params);
        /**
         * Besides the request map, the presenter receives a ReportPointEntity. That is also the
         * type the view's reportPositionSuccess gets, rather than the server's position bean.
         */
        void reportPosition(HashMap<String,String> params, ReportPointEntity reportPointEntity);
        void stopTask(HashMap<String,String> params, boolean isReport);
    }


    interface View{
        void getMyForestZoneSuccess(GetMyForestZoneBean.GetMyForestZoneData data);
        void getTaskDetailsSuccess(RecorddetailsBean.Data data);
        void startTaskSuccess(StartPatrolBean.StartPatrolData data);
        void reportPositionSuccess(ReportPointEntity data);
        void refreshEvent(List<PatrolEventEntity> list);
        void stopTaskSuccess(boolean isReport);

        /**
         * The coordinate order here is longitude before latitude.
         */
        void getReportTimeSpan(int time, double lon,double lat);
        void fail(String err);

    }
}
