/*
 * Implements the patrol task Model by forwarding each request parameter map to the HttpService
 * singleton and returning its Retrofit Call unexecuted. The class holds no fields, so the
 * singleton is looked up again on every call. Some contract names map to differently named service
 * methods: startTask goes to patrolTaskStart and stopTask to patrolTaskStop.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.model;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.GetMyForestZoneBean;
import com.brarilin.glt.network.bean.patrol.GetReportTimeSpanBean;
import com.brarilin.glt.network.bean.patrol.PatrolTaskReportPositionBean;
import com.brarilin.glt.network.bean.patrol.RecorddetailsBean;
import com.brarilin.glt.network.bean.patrol.StartPatrolBean;
import com.brarilin.glt.network.bean.patrol.StopPatrolBean;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskContract;

import java.util.HashMap;

import retrofit2.Call;

public class ForestCampTaskModel implements ForestCampTaskContract.Model {

    /**获取对应的地图信息*/
    @Override
    public Call<GetMyForestZoneBean> getMyForestZone(HashMap<String, String> params) {
        // The Call is returned unexecuted, so the presenter decides whether it runs synchronously
        // or through enqueue.
        return HttpService.getInstance().getMyForestZone(params);
    }
    /**获取巡查任务的详细信息bean*/
    @Override
    public Call<RecorddetailsBean> getTaskDetails(HashMap<String, String> params) {
        return HttpService.getInstance().getTaskDetails(params);
    }
    /**获取上报时间间隔*/
    @Override
    public Call<GetReportTimeSpanBean> getReportTimeSpan(HashMap<String, String> params) {
        return HttpService.getInstance().getReportTimeSpan(params);
    }
    /**巡查任务开始*/
    @Override
    public Call<StartPatrolBean> startTask(HashMap<String, String> params) {
        return HttpService.getInstance().patrolTaskStart(params);
    }
    /**巡查任务上报点*/
    @Override
    public Call<PatrolTaskReportPositionBean> reportPosition(HashMap<String, String> params) {
        // Position reports go to patrolTaskReportPosition and return a
        // PatrolTaskReportPositionBean. The contract's View has no callback that takes this bean.
        return HttpService.getInstance().patrolTaskReportPosition(params);
    }
    /**巡查任务停止*/
    @Override
    public Call<StopPatrolBean> stopTask(HashMap<String, String> params) {
        return HttpService.getInstance().patrolTaskStop(params);
    }
}
