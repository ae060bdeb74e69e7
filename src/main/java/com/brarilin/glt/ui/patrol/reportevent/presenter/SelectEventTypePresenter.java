/*
 * Loads the event types for selection and picks the source by connectivity. With a network,
 * requestEventType sends the token through the model's Retrofit call, caches a non-empty result in
 * the local database and hands it to the view. Without one, an AsyncTask reads that cache instead.
 * Both paths replace eventTypeList with the latest list. This class dismisses the progress dialog
 * that getEventType shows only after the offline read.
 */
package com.brarilin.glt.ui.patrol.reportevent.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.base.BasePresenter;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity;
import com.brarilin.glt.ui.patrol.reportevent.contract.SelectEventTypeContract;
import com.brarilin.glt.ui.patrol.reportevent.model.SelectEventTypeModel;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.ThreadUtils;
import com.brarilin.glt.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectEventTypePresenter extends BasePresenter<SelectEventTypeActivity, SelectEventTypeModel> implements SelectEventTypeContract.Presenter {

    /**
     * Latest loaded list; each successful load clears it and then adds the new items.
     */
    private List<EventTypeBean.EventTypeData> eventTypeList = new ArrayList<>();
    /**
     * Kept so that a later offline call can tell whether the previous read is still running.
     */
    private AsyncTask<Void, Void, List<EventTypeBean.EventTypeData>> getEventTypeTask;

    public SelectEventTypePresenter(SelectEventTypeActivity view) {
        super(view);
    }

    @Override
    public SelectEventTypeModel initModel() {
        return new SelectEventTypeModel();
    }

    @Override
    public void getEventType() {
        getView().showProgressDialog();
        if (NetUtils.canNetworking(BaseApplication.getApplication())) {
            requestEventType();
        } else {
            // An AsyncTask cannot be executed twice, so a new task is created once the previous
            // one has finished; a call while one is still running relies on that task's result.
            if (getEventTypeTask == null || getEventTypeTask.getStatus() == AsyncTask.Status.FINISHED) {
                getEventTypeTask = new AsyncTask<Void, Void, List<EventTypeBean.EventTypeData>>() {
                    @Override
                    protected List<EventTypeBean.EventTypeData> doInBackground(Void... voids) {
                        // Runs on a background thread and returns whatever event types were last
                        // cached, which may be null or empty.
                        return DBHelper.getInstance().getEventTypes();
                    }

                    @Override
                    protected void onPostExecute(List<EventTypeBean.EventTypeData> eventTypeBeans) {
                        getView().dissProgressDialog();
                        // A null or empty cache leaves nothing to offer offline, so only the toast
                        // about the missing network is shown and the view callback is skipped.
                        if (eventTypeBeans != null && !eventTypeBeans.isEmpty()) {
                            if (!eventTypeList.isEmpty()) {
                                eventTypeList.clear();
                            }
                            eventTypeList.addAll(eventTypeBeans);
                            getView().getEventTypeSuccess(eventTypeBeans);
                        } else {
                            ToastUtils.show("网络未连接");
                        }

                    }
                };
                getEventTypeTask.execute();
            }
        }
    }

    private void requestEventType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Token", CustomUtils.getToken());
        Call<EventTypeBean> call = getModel().getEventType(params);
        call.enqueue(new Callback<EventTypeBean>() {
            @Override
            public void onResponse(Call<EventTypeBean> call, Response<EventTypeBean> response) {
                try {
                    LogUtils.v("gogogo get event type result = " + JsonUtils.toJson(response.body()));
                    // A missing body, as Retrofit gives for an HTTP error status, is reported as
                    // an empty result.
                    if (response.body() == null) {
                        if (getView() != null) {
                            getView().fail("请求结果为空");
                        }
                        return;
                    }
                    // The server code is compared as the string "200". Any other code shows the
                    // server's error message, or a default retry message when that message is
                    // empty.
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        List<EventTypeBean.EventTypeData> eventTypeDataList = response.body().getData();
                        // A null data list is treated as empty, so the view still receives a
                        // non-null list.
                        if (eventTypeDataList == null) {
                            eventTypeDataList = new ArrayList<>();
                        }
                        // Only a non-empty list is written to the cache, so an empty success keeps
                        // the previously cached types for offline use.
                        if (!eventTypeDataList.isEmpty()) {
                            //插入到数据库
                            JSONArray typeList = new JSONArray();
                            for (int i = 0; i < eventTypeDataList.size(); i++) {
                                // Each item becomes a JSONObject. A JSONException here falls into
                                // the outer catch and skips both the cache write and the view
                                // update.
                                typeList.put(i, JsonUtils.toJSONObject(eventTypeDataList.get(i)));
                            }
                            // The database write runs on a worker thread and is keyed by the
                            // current user ID. The view is notified without waiting for the write
                            // to finish.
                            ThreadUtils.execute(() -> {
                                DBHelper.getInstance().insertOrUpdateEventType(CustomUtils.getUserID(), typeList.toString());
                            });
                        }
                        if (!eventTypeList.isEmpty()) {
                            eventTypeList.clear();
                        }
                        eventTypeList.addAll(eventTypeDataList);
                        if (getView() != null) {
                            getView().getEventTypeSuccess(eventTypeDataList);
                        }
                    } else {
                        if (getView() != null) {
                            getView().fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the response is only printed, and the view then
                    // receives neither success nor failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<EventTypeBean> call, Throwable t) {
                // Network and conversion failures both map to the same default retry message.
                t.printStackTrace();
                if (getView() != null) {
                    getView().fail("请求失败，请重试");
                }
            }
        });
    }
}
