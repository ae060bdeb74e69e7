/*
 * Declares the MVP contract for reporting patrol events. The Model wraps event types, file upload,
 * event submission and the user's reported events as Retrofit Calls built from string parameter
 * maps. The Presenter mirrors those four operations, and the View receives the resulting lists or
 * success signals, or an error string through fail.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.db.entity.Attachment;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.network.bean.patrol.RecordDetailsIssuesListBean;
import com.brarilin.glt.network.bean.patrol.ReportEventBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public interface ForestCampTaskReportEventContract {

    interface Model{
        Call<EventTypeBean> getEventType(HashMap<String,String> params);
        Call<UploadFileBean> uploadFile(HashMap<String,String> params, AttachmentEntity entity);
        Call<ReportEventBean> reportEvent(HashMap<String,String> params);
        Call<RecordDetailsIssuesListBean> getMyReportEvent(HashMap<String,String> params);
    }

    interface Presenter extends IPresenter {
        void getEventType(HashMap<String,String> params);
        void uploadFile(HashMap<String,String> params,AttachmentEntity entity);
        /**
         * Unlike the other operations, reportEvent also takes a stored Attachment database entity
         * alongside the request map.
         */
        void reportEvent(Attachment attachment,HashMap<String,String> params);
        void getMyReportEvent(HashMap<String,String> params);

    }

    interface View{
        void getEventTypeSuccess(List<EventTypeBean.EventTypeData> list);
        void uploadFileSuccess(UploadFileBean.UploadFileData data,int preProgress,int count);
        void reportEventSuccess();
        /**
         * Reported events arrive as PatrolEventEntity objects, the same type the patrol task view
         * receives in refreshEvent.
         */
        void getMyReportEventSuccess(List<PatrolEventEntity> list);
        void fail(String err);

    }
}
