/*
 * Declares the view, model and presenter roles for reporting an event. The presenter takes
 * attachments through uploadFile and answers through the view, which also receives event-type
 * lists and failure messages; the model role declares no methods.
 */
package com.brarilin.glt.ui.patrol.reportevent.contract;

import com.brarilin.glt.base.IModel;
import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.base.IView;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;

import java.util.List;

public interface ReportEventContract {
    interface View extends IView {
        void uploadFileSuccess(UploadFileBean.UploadFileData data, int attachmentType, int during);
        void fail(String msg);
        void getEventTypeSuccess(List<EventTypeBean.EventTypeData> list);
    }

    interface Model extends IModel {
    }

    interface Presenter extends IPresenter {
        void uploadFile(int attachmentType, String url, int during);
    }
}
