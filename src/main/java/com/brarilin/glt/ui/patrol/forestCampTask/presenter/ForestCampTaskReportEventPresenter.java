/*
 * Drives event reporting for a patrol task: it loads event types, uploads attachment files,
 * submits an event and lists the user's own reported events. Each step enqueues a Retrofit call
 * from the model and sorts the reply the same way: missing body, code "200" with a usable payload,
 * or an error message with a generic fallback. Two of the results also touch the local database on
 * a worker thread. Event types are cached per user as a JSON array string, and an attachment
 * record is deleted once its event is accepted. Clearing the view in destroy makes late replies
 * skip their view calls.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.presenter;

import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.Attachment;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.RecordDetailsIssuesListBean;
import com.brarilin.glt.network.bean.patrol.ReportEventBean;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskReportEventContract;
import com.brarilin.glt.ui.patrol.forestCampTask.model.ForestCampTaskReportEventModel;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForestCampTaskReportEventPresenter implements ForestCampTaskReportEventContract.Presenter {

    /**
     * Every callback checks this for null at reply time, because destroy may have cleared it while
     * a call was in flight.
     */
    private ForestCampTaskReportEventContract.View view;
    private ForestCampTaskReportEventContract.Model model;

    public ForestCampTaskReportEventPresenter(ForestCampTaskReportEventContract.View mView) {
        this.view = mView;
        model = new ForestCampTaskReportEventModel();
    }

    @Override
    public void getEventType(HashMap<String, String> map) {
        model.getEventType(map).enqueue(new Callback<EventTypeBean>() {
            @Override
            public void onResponse(Call<EventTypeBean> call, Response<EventTypeBean> response) {
                try {
                    LogUtils.v("gogogo get event type result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        List<EventTypeBean.EventTypeData> list = response.body().getData();
                        // A null list becomes an empty one, so the view always gets a non-null
                        // list on success.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // The cache is written only for a non-empty list, so an empty reply leaves
                        // the earlier cached types in place. The view is still notified with the
                        // empty list.
                        if (!list.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < list.size(); i++) {
                                // Each item is stored at its own index, so the cached array keeps
                                // the server's order.
                                jsonArray.put(i, JsonUtils.toJSONObject(list.get(i)));
                            }
                            // The write runs on a worker thread keyed by the current user id.
                            // Nothing waits for it, so the view can be notified before the cache
                            // is updated.
                            ThreadUtils.execute(() -> DBHelper.getInstance().insertOrUpdateEventType(CustomUtils.getUserID(), jsonArray.toString()));
                        }
                        if (view != null) {
                            view.getEventTypeSuccess(list);
                        }
                    } else {
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<EventTypeBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void uploadFile(HashMap<String, String> map, final AttachmentEntity entity) {
        model.uploadFile(map, entity).enqueue(new Callback<UploadFileBean>() {
            @Override
            public void onResponse(Call<UploadFileBean> call, Response<UploadFileBean> response) {
                try {
                    LogUtils.v("gogogo upload file result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        List<UploadFileBean.UploadFileData> list = response.body().getData();
                        // Only the first element is checked. Success needs a non-empty list whose
                        // first item is non-null with IsSuccess true; any further items are
                        // ignored.
                        if (list != null && !list.isEmpty() && list.get(0) != null && list.get(0).IsSuccess) {
                            if (view != null) {
                                view.uploadFileSuccess(list.get(0), entity.attachmentType, entity.during);
                            }
                        } else {
                            if (view != null) {
                                view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                            }
                        }
                    } else {
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<UploadFileBean> call, Throwable t) {
                t.printStackTrace();
                LogUtils.v("gogogo on failure = " + t.getMessage());
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void reportEvent(final Attachment attachment, HashMap<String, String> map) {
        model.reportEvent(map).enqueue(new Callback<ReportEventBean>() {
            @Override
            public void onResponse(Call<ReportEventBean> call, Response<ReportEventBean> response) {
                try {
                    LogUtils.v("report event result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        ReportEventBean.ReportEventData data = response.body().getData();
                        // A positive EventID marks the event as created. Zero or a negative id
                        // counts as failure even when the code is "200".
                        if (data != null && data.EventID > 0) {
                            // The deletion is queued before the view is notified and runs on a
                            // worker thread. On any failure path the local record stays, so it is
                            // still there for another attempt.
                            ThreadUtils.execute(() -> DBHelper.getInstance().getAttachmentDao().deleteById(attachment.attachmentId));
                            if (view != null) {
                                view.reportEventSuccess();
                            }
                        } else {
                            if (view != null) {
                                view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                            }
                        }
                    } else {
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ReportEventBean> call, Throwable t) {
                LogUtils.e(t.getMessage());
                t.printStackTrace();
                if (view != null) {
                    // Here the view gets the throwable's own message, which can be null, instead
                    // of the fixed retry text used by the other methods.
                    view.fail(t.getMessage());
                }
            }
        });
    }

    @Override
    public void getMyReportEvent(HashMap<String, String> map) {
        model.getMyReportEvent(map).enqueue(new Callback<RecordDetailsIssuesListBean>() {
            @Override
            public void onResponse(Call<RecordDetailsIssuesListBean> call, Response<RecordDetailsIssuesListBean> response) {
                try {
                    LogUtils.v("gogogo get my report event result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        RecordDetailsIssuesListBean.Data data = response.body().getData();
                        // Rows must be non-null, but an empty rows list still counts as success
                        // and reaches the view.
                        if (data != null && data.getRows() != null) {
                            if (view != null) {
                                view.getMyReportEventSuccess(data.getRows());
                            }
                        } else {
                            if (view != null) {
                                view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                            }
                        }
                    } else {
                        if (view != null) {
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<RecordDetailsIssuesListBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void destroy() {
        view = null;
    }
}
