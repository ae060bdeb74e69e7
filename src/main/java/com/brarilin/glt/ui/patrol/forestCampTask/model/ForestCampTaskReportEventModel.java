/*
 * Implements the event-reporting Model as a thin pass-through. Each method hands its arguments to
 * the HttpService singleton and returns the resulting Retrofit Call without running it, keeping no
 * state between calls.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.model;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.RecordDetailsIssuesListBean;
import com.brarilin.glt.network.bean.patrol.ReportEventBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskReportEventContract;

import java.util.HashMap;

import retrofit2.Call;

/**
 * 上报事件 Model
 */
public class ForestCampTaskReportEventModel implements ForestCampTaskReportEventContract.Model {

    /** 获取事件类型 */
    @Override
    public Call<EventTypeBean> getEventType(HashMap<String, String> params) {
        return HttpService.getInstance().getEventType(params);
    }
    /**上报文件，各种类型文件，形式以 key——键值对 */
    @Override
    public Call<UploadFileBean> uploadFile(HashMap<String, String> params,AttachmentEntity entity) {
        // The parameter map and the AttachmentEntity go to the service together, and the service
        // decides how the request body is built from the entity.
        return HttpService.getInstance().uploadFile(params,entity);
    }
    /**上报事件 */
    @Override
    public Call<ReportEventBean> reportEvent(HashMap<String, String> params) {
        return HttpService.getInstance().reportEvent(params);
    }
    /**获取我上报的事件 */
    @Override
    public Call<RecordDetailsIssuesListBean> getMyReportEvent(HashMap<String, String> params) {
        return HttpService.getInstance().getMyReportEvent(params);
    }


}
