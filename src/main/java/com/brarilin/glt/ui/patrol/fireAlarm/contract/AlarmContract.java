/*
 * Splits the fire alarm feature into three roles. The Model builds Retrofit calls to upload an
 * attachment and to submit an alarm, the Presenter starts those calls, and the View receives each
 * outcome as either a success callback or a failure message.
 */
package com.brarilin.glt.ui.patrol.fireAlarm.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.bean.alarm.AlarmBean;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;

import java.util.HashMap;

import retrofit2.Call;

public interface AlarmContract {

  interface View{
    /**
     * 上传文件成功
     *
     * @param data
     */
    void uploadFileSuccess(UploadFileBean.UploadFileData data, int attachmentType, int during);

    /**
     * 告警成功
     */
    void alarmSuccess();

    /**
     * 请求失败
     *
     * @param msg
     */
    void fail(String msg);

  }

  interface Model{

    Call<UploadFileBean> uploadFile(HashMap<String, String> postBody, AttachmentEntity entity);

    Call<AlarmBean> alarm(HashMap<String, String> postBody);
  }

  interface Presenter extends IPresenter{

    /**
     * Results come back asynchronously through the View callbacks, not as return values.
     */
    void uploadFile(HashMap<String, String> postBody, AttachmentEntity entity);

    void alarm(HashMap<String, String> postBody);

  }


}
