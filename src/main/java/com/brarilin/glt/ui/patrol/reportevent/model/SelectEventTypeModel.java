/*
 * Event-type model that supplies the Retrofit call by delegating to a forest-camp report-event
 * model it owns, so both screens share one request definition.
 */
package com.brarilin.glt.ui.patrol.reportevent.model;

import com.brarilin.glt.base.BaseModel;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.ui.patrol.forestCampTask.model.ForestCampTaskReportEventModel;
import com.brarilin.glt.ui.patrol.reportevent.contract.SelectEventTypeContract;

import java.util.HashMap;

import retrofit2.Call;

public class SelectEventTypeModel extends BaseModel implements SelectEventTypeContract.Model {

    /**
     * Created along with this model; every getEventType call goes through this one instance.
     */
    private ForestCampTaskReportEventModel model = new ForestCampTaskReportEventModel();

    @Override
    public Call<EventTypeBean> getEventType(HashMap<String, String> params) {
        return model.getEventType(params);
    }
}
