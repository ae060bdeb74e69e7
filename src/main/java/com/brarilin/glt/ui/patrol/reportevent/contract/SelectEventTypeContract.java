/*
 * Declares the roles for loading event types: the presenter's getEventType drives a model that
 * returns a Retrofit Call, and the view receives either the list or a failure message.
 */
package com.brarilin.glt.ui.patrol.reportevent.contract;

import com.brarilin.glt.base.IModel;
import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.base.IView;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public interface SelectEventTypeContract {
    interface View extends IView{
        void getEventTypeSuccess(List<EventTypeBean.EventTypeData> list);
        void fail(String msg);
    }

    interface Model extends IModel{
        Call<EventTypeBean> getEventType(HashMap<String, String> params);
    }

    interface Presenter extends IPresenter{
        void getEventType();
    }
}
