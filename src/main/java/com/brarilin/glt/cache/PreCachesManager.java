/*
 * Starts three independent asynchronous requests that prefetch event types, the report distance
 * range and user details, each sent with only the current token. Nothing is sent without a token
 * or a network connection. Each callback stores its result locally, in the database,
 * LocalAppSettings or UserDetailsCookie, only when the reply is usable; every failure is silent
 * and keeps what was stored before. The replies may arrive in any order, since no callback depends
 * on another.
 */
package com.brarilin.glt.cache;

import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.UserDetailsCookie;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.network.bean.patrol.GetReportTimeSpanBean;
import com.brarilin.glt.network.bean.patrol.UserDetailsBean;
import com.brarilin.glt.settings.LocalAppSettings;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.NetUtils;
import com.brarilin.glt.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreCachesManager {

    public static void preCache() {
        String token = CustomUtils.getToken();
        // Each request carries only the token, so without one nothing is sent.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("Token", token);
        HttpService.getInstance().getEventType(param)
                .enqueue(new Callback<EventTypeBean>() {
                    @Override
                    public void onResponse(Call<EventTypeBean> call, Response<EventTypeBean> response) {
                        try {
                            // Needs both a non-null body and the string code "200"; an HTTP
                            // success with any other code is ignored.
                            if (response.body() != null && TextUtils.equals(response.body().getCode(), "200")) {
                                List<EventTypeBean.EventTypeData> newEventTypeData = response.body().getData();
                                // A null list is treated as empty, and an empty list writes
                                // nothing, so an earlier cached event-type list is not overwritten
                                // by an empty reply.
                                if (newEventTypeData == null) {
                                    newEventTypeData = new ArrayList<>();
                                }
                                if (!newEventTypeData.isEmpty()) {
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < newEventTypeData.size(); i++) {
                                        // Each item goes to its own index, so the stored JSON
                                        // string keeps the server's order.
                                        jsonArray.put(i, JsonUtils.toJSONObject(newEventTypeData.get(i)));
                                    }
                                    // Retrofit on Android delivers enqueue callbacks on the main
                                    // thread by default, so the database write is handed to
                                    // ThreadUtils.
                                    ThreadUtils.execute(() -> {
                                        // The user id is read when the task runs, not when the
                                        // reply arrived.
                                        DBHelper.getInstance().insertOrUpdateEventType(CustomUtils.getUserID(), jsonArray.toString());
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Any error, including a JSON failure, only prints the stack trace and
                            // leaves the cache as it was.
                            e.printStackTrace();
                        }

                    }

                    // Transport failures are dropped; the cached event types stay unchanged.
                    @Override
                    public void onFailure(Call<EventTypeBean> call, Throwable t) {

                    }
                });
        //获取上报距离范围
        HttpService.getInstance().getReportTimeSpan(param).enqueue(new Callback<GetReportTimeSpanBean>() {
            @Override
            public void onResponse(Call<GetReportTimeSpanBean> call, Response<GetReportTimeSpanBean> response) {
                try {
                    if (null != response.body() && TextUtils.equals(response.body().getCode(), "200")) {
                        // A null data object throws on the next line and is caught below, leaving
                        // the saved range unchanged.
                        GetReportTimeSpanBean.GetReportTimeSpanData getReportTimeSpanData = response.body().getData();
                        // The long casts truncate any fractional tolerance before
                        // saveReportDistance stores the pair.
                        LocalAppSettings.saveReportDistance((long) getReportTimeSpanData.Tolerance, (long) getReportTimeSpanData.MaxTolerance);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GetReportTimeSpanBean> call, Throwable t) {
            }
        });


        //获取用户详细信息
        HttpService.getInstance().getUserDetailsInfo(param).enqueue(new Callback<UserDetailsBean>() {
                                                                        @Override
                                                                        public void onResponse(Call<UserDetailsBean> call, Response<UserDetailsBean> response) {
                                                                            // Unlike the other two callbacks this one checks no
                                                                            // response code, only a non-null body and data, and
                                                                            // has no try/catch.
                                                                            UserDetailsBean bean = response.body();
                                                                            if (bean != null && bean.getData() != null) {
                                                                                // A reply without data skips this, so previously
                                                                                // saved details are not touched.
                                                                                UserDetailsCookie.save(bean.getData());
                                                                            }
                                                                        }

                                                                        // Failure is ignored, keeping any previously saved
                                                                        // user details.
                                                                        @Override
                                                                        public void onFailure(Call<UserDetailsBean> call, Throwable t) {

                                                                        }
                                                                    }
        );
    }
}
