/*
 * Builds the Retrofit calls for attachment upload and alarm submission by passing them to the
 * shared HttpService instance. The calls are not run here; AlarmPresenter enqueues them.
 */
package com.brarilin.glt.ui.patrol.fireAlarm.model;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.alarm.AlarmBean;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.ui.patrol.fireAlarm.contract.AlarmContract;

import java.util.HashMap;

import retrofit2.Call;

public class AlarmModel implements AlarmContract.Model {

  @Override
  public Call<UploadFileBean> uploadFile(HashMap<String, String> postBody, AttachmentEntity entity) {
    return HttpService.getInstance().uploadFile(postBody, entity);
  }

  @Override
  public Call<AlarmBean> alarm(HashMap<String, String> postBody) {
    // postBody is forwarded as given; no fields are added or checked here.
    return HttpService.getInstance().alarm(postBody);
  }
}
