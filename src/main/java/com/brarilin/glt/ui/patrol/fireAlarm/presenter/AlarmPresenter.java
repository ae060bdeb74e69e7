/*
 * Runs the two fire alarm requests asynchronously and turns each response into one View callback.
 * uploadFile and alarm enqueue calls from an AlarmModel that the presenter creates itself. On a
 * response they check for an empty body, a code of "200" and a success marker in the data, then
 * call the View's success method, or fail with the server's error message or a default one. The
 * View is held until destroy clears it, and every callback checks for null so that later responses
 * are dropped.
 */
package com.brarilin.glt.ui.patrol.fireAlarm.presenter;

import android.text.TextUtils;

import com.brarilin.glt.network.bean.alarm.AlarmBean;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.ui.patrol.fireAlarm.contract.AlarmContract;
import com.brarilin.glt.ui.patrol.fireAlarm.model.AlarmModel;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.LogUtils;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmPresenter implements AlarmContract.Presenter{

  /**
   * Cleared by destroy, while enqueued requests can still complete afterwards, so every use below
   * is guarded by a null check.
   */
  private AlarmContract.View view;
  private AlarmContract.Model model;

  public AlarmPresenter(AlarmContract.View view) {
    this.view = view;
    model = new AlarmModel();
  }

  @Override
  public void uploadFile(HashMap<String, String> postBody, final AttachmentEntity entity) {
    model.uploadFile(postBody, entity).enqueue(new Callback<UploadFileBean>() {
      @Override
      public void onResponse(Call<UploadFileBean> call, Response<UploadFileBean> response) {
        // Exceptions in the handler are printed and swallowed, so in that case the View gets no
        // callback.
        try {
          LogUtils.v("gogogo upload file result = " + JsonUtils.toJson(response.body()));
          if (response.body() == null) {
            if (view != null) {
              view.fail("请求结果为空");
            }
            return;
          }

          // Only the exact string "200" counts as success; a null or other code goes to the else
          // branch.
          if (TextUtils.equals(response.body().getCode(), "200")) {
            List<UploadFileBean.UploadFileData> uploadFileBeanList = response.body().getData();
            // Only the first entry decides the outcome; for example, [{IsSuccess=false},
            // {IsSuccess=true}] is reported as a failure.
            if (uploadFileBeanList == null || uploadFileBeanList.isEmpty() || uploadFileBeanList.get(0) == null || !uploadFileBeanList.get(0).IsSuccess) {
              if (view != null) {
                view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
              }
              return;
            }

            if (view != null) {
              // Uses the attachmentType and during from the entity captured when the upload was
              // started.
              view.uploadFileSuccess(uploadFileBeanList.get(0), entity.attachmentType, entity.during);
            }
          }else {
            if (view != null) {
              // Falls back to the default retry message when the server's errorMsg is null or
              // empty.
              view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
            }
          }
        }catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Call<UploadFileBean> call, Throwable t) {
        t.printStackTrace();
        LogUtils.v("gogogo on failure = " + t.getMessage());
        // Transport failures always show the default message; the Throwable's text only goes to
        // the log.
        if (view != null) {
          view.fail("请求失败，请重试");
        }
      }
    });
  }

  @Override
  public void destroy() {
    // Only detaches the View; enqueued calls are not cancelled, so their callbacks still run but
    // reach nothing.
    view = null;
  }

  @Override
  public void alarm(HashMap<String, String> postBody) {
    model.alarm(postBody).enqueue(new Callback<AlarmBean>() {
      @Override
      public void onResponse(Call<AlarmBean> call, Response<AlarmBean> response) {
        try {
          LogUtils.v("gogogo alarm result = " + JsonUtils.toJson(response.body()));
          if (response.body() == null) {
            if (view != null) {
              view.fail("请求结果为空");
            }
            return;
          }

          // Success needs both code "200" and a positive CaseID, so code "200" with CaseID 0 is
          // reported through fail.
          if (TextUtils.equals(response.body().getCode(), "200") && response.body().getData().CaseID > 0) {
            if (view != null) {
              view.alarmSuccess();
            }
          }else {
            if (view != null) {
              view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
            }
          }
        }catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Call<AlarmBean> call, Throwable t) {
        t.printStackTrace();
        if (view != null) {
          view.fail("请求失败，请重试");
        }
      }
    });
  }
}
