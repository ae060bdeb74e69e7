/*
 * Sends patrol-task requests (zone lookup, task details, report interval, start, position report,
 * stop) through the model and passes each outcome to the view. Every public method gets a Retrofit
 * call from the model using the caller's map and enqueues it. Its callback then sorts the reply
 * into one of three cases: a missing body, code "200" with a payload, or an error message with a
 * generic fallback. All callbacks share the view reference, which destroy clears, so each one
 * checks it for null and drops results that arrive afterwards. Exceptions thrown while unpacking a
 * response are caught and printed, and the view is not told about them.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.presenter;

import android.text.TextUtils;

import com.brarilin.glt.network.bean.patrol.GetMyForestZoneBean;
import com.brarilin.glt.network.bean.patrol.GetReportTimeSpanBean;
import com.brarilin.glt.network.bean.patrol.PatrolTaskReportPositionBean;
import com.brarilin.glt.network.bean.patrol.RecorddetailsBean;
import com.brarilin.glt.network.bean.patrol.ReportPointEntity;
import com.brarilin.glt.network.bean.patrol.StartPatrolBean;
import com.brarilin.glt.network.bean.patrol.StopPatrolBean;
import com.brarilin.glt.settings.LocalAppSettings;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskContract;
import com.brarilin.glt.ui.patrol.forestCampTask.model.ForestCampTaskModel;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.LogUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForestCampTaskPresenter implements ForestCampTaskContract.Presenter{

    /**
     * This is read when each callback runs, not when the call is enqueued, so clearing it silences
     * replies that are still in flight.
     */
    private ForestCampTaskContract.View view;
    /**
     * Each presenter creates and keeps its own model instance.
     */
    private ForestCampTaskContract.Model model;

    public ForestCampTaskPresenter(ForestCampTaskContract.View mView) {
        this.view = mView;
        model = new ForestCampTaskModel();
    }

    @Override
    public void getMyForestZone(HashMap<String, String> map, boolean onlyFresh) {
        model.getMyForestZone(map).enqueue(new Callback<GetMyForestZoneBean>() {
            @Override
            public void onResponse(Call<GetMyForestZoneBean> call, Response<GetMyForestZoneBean> response) {
                try {
                    // Retrofit leaves the body null for non-2xx HTTP statuses, so those replies
                    // end here with a fixed message.
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    // Success is judged by the body's code string, not by the HTTP status.
                    // TextUtils.equals returns false for a null code, so a null code takes the
                    // error branch.
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        GetMyForestZoneBean.GetMyForestZoneData data = response.body().getData();
                        if (view != null) {
                            if (!onlyFresh) {
                                view.getMyForestZoneSuccess(data);
                            } else {
                                if (data.EventInfos != null && data.EventInfos.size() > 0) {
                                    view.refreshEvent(data.EventInfos);
                                }
                            }
                        }
                    } else {
                        if (view != null) {
                            // The server's error message is preferred, and a null or empty one is
                            // replaced by the generic retry text.
                            view.fail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败，请重试" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    // Any runtime error while unpacking lands here, for example a null data
                    // object, and the view gets no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GetMyForestZoneBean> call, Throwable t) {
                // Transport errors such as no connection or a timeout, and body conversion errors,
                // all produce the same generic retry text.
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void getTaskDetails(HashMap<String, String> map) {
        model.getTaskDetails(map).enqueue(new Callback<RecorddetailsBean>() {
            @Override
            public void onResponse(Call<RecorddetailsBean> call, Response<RecorddetailsBean> response) {
                try {
                    // The body is logged as JSON before the null check, so an empty reply is
                    // logged as well.
                    LogUtils.v("gogogo get task details result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        RecorddetailsBean.Data data = response.body().getData();
                        if (view != null) {
                            view.getTaskDetailsSuccess(data);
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
            public void onFailure(Call<RecorddetailsBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void getReportTimeSpan(HashMap<String, String> map) {
        model.getReportTimeSpan(map).enqueue(new Callback<GetReportTimeSpanBean>() {
            @Override
            public void onResponse(Call<GetReportTimeSpanBean> call, Response<GetReportTimeSpanBean> response) {
                try {
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    GetReportTimeSpanBean.GetReportTimeSpanData getReportTimeSpanData = response.body().getData();
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        LocalAppSettings.saveLocationFreq(getReportTimeSpanData.ReportTimeSpan);
                        // Tolerance and MaxTolerance are cast to long for storage, while the view
                        // receives them uncast.
                        LocalAppSettings.saveReportDistance((long) getReportTimeSpanData.Tolerance, (long)getReportTimeSpanData.MaxTolerance);
                        if (view != null) {
                            view.getReportTimeSpan(getReportTimeSpanData.ReportTimeSpan, getReportTimeSpanData.Tolerance, getReportTimeSpanData.MaxTolerance);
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
            public void onFailure(Call<GetReportTimeSpanBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void startTask(HashMap<String, String> map) {
        model.startTask(map).enqueue(new Callback<StartPatrolBean>() {
            @Override
            public void onResponse(Call<StartPatrolBean> call, Response<StartPatrolBean> response) {
                try {
                    LogUtils.v("gogogo patrol start task result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        StartPatrolBean.StartPatrolData data = response.body().getData();
                        if (view != null) {
                            view.startTaskSuccess(data);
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
            public void onFailure(Call<StartPatrolBean> call, Throwable t) {
                t.printStackTrace();
                if (view != null) {
                    view.fail("请求失败，请重试");
                }
            }
        });
    }

    @Override
    public void reportPosition(HashMap<String, String> map, ReportPointEntity entity) {
        model.reportPosition(map).enqueue(new Callback<PatrolTaskReportPositionBean>() {
            @Override
            public void onResponse(Call<PatrolTaskReportPositionBean> call, Response<PatrolTaskReportPositionBean> response) {
                try {
                    LogUtils.v("gogogo patrol task report position result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        PatrolTaskReportPositionBean.PatrolTaskReportPositionData data = response.body().getData();
                        // Code "200" is not enough on its own: the point counts as reported only
                        // when data is present and IsSuccess is true. Otherwise the server message
                        // or the fallback is shown.
                        if (data != null && data.IsSuccess) {
                            if (view != null) {
                                view.reportPositionSuccess(entity);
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
            public void onFailure(Call<PatrolTaskReportPositionBean> call, Throwable t) {
                // In this method a transport failure only prints the trace; the view is not
                // called, so that point gets no reply of any kind.
                t.printStackTrace();
            }
        });
    }

    @Override
    public void stopTask(HashMap<String, String> map, boolean isToReport) {
        model.stopTask(map).enqueue(new Callback<StopPatrolBean>() {
            @Override
            public void onResponse(Call<StopPatrolBean> call, Response<StopPatrolBean> response) {
                try {
                    LogUtils.v("gogogo patrol stop task result = " + JsonUtils.toJson(response.body()));
                    if (response.body() == null) {
                        if (view != null) {
                            view.fail("请求结果为空");
                        }
                        return;
                    }
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        StopPatrolBean.StopPatrolData data = response.body().getData();
                        // As with position reports, a stop is confirmed only when data is non-null
                        // and IsSuccess is true.
                        if (data != null && data.IsSuccess) {
                            if (view != null) {
                                view.stopTaskSuccess(isToReport);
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
            public void onFailure(Call<StopPatrolBean> call, Throwable t) {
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
