/*
 * Loads the patrol to-do list asynchronously and routes the outcome to the map view, while passing
 * the forest-zone, task-detail, report-timespan, start, position-report and stop calls straight to
 * a ForestCampTaskPresenter built around a second view. The two views are separate callbacks.
 * destroy clears only the map view, so later list results are dropped by the null checks, and it
 * does not touch the delegated presenter.
 */
package com.brarilin.glt.ui.patrol.MapFragment.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.brarilin.glt.network.bean.patrol.PatrolToDoList;
import com.brarilin.glt.network.bean.patrol.ReportPointEntity;
import com.brarilin.glt.ui.patrol.MapFragment.contract.MapFragmentContract;
import com.brarilin.glt.ui.patrol.MapFragment.model.MapFragmentModel;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskContract;
import com.brarilin.glt.ui.patrol.forestCampTask.presenter.ForestCampTaskPresenter;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.TimeFormatUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapFragmentPresenter implements MapFragmentContract.Presenter{
    private MapFragmentContract.View view;
    private MapFragmentContract.Model model;
    private ForestCampTaskPresenter forestCampTaskPresenter;

    /**
     * Builds the delegate and the model eagerly, so every delegated call can run right after
     * construction; forestView is handed only to the delegate.
     */
    public MapFragmentPresenter(MapFragmentContract.View view, ForestCampTaskContract.View forestView) {
        this.view = view;
        forestCampTaskPresenter = new ForestCampTaskPresenter(forestView);
        model = new MapFragmentModel();
    }

    @Override
    public void patrolToDoList() {
        // enqueue runs the request off the calling thread, and results come back through
        // Retrofit's callback executor, which by default is the main thread on Android.
        model.patrolToDoList().enqueue(new Callback<PatrolToDoList>() {
            @Override
            public void onResponse(Call<PatrolToDoList> call, Response<PatrolToDoList> response) {
                try {
                    PatrolToDoList bean = response.body();
                    // A null body, for example on an HTTP error status, where Retrofit leaves the
                    // body null, ends here with the fixed fallback message.
                    if (bean == null) {
                        if (view != null) {
                            view.patrolListFail("数据为空");
                        }
                        return;
                    }
                    LogUtils.e("gogogo 待巡护列表 result = "+JsonUtils.toJson(response.body()));
                    // Success needs the code field to equal the string "200"; TextUtils.equals
                    // treats a null code as unequal, so a missing code goes to the failure branch.
                    if (response.body() != null && TextUtils.equals(response.body().getCode(), "200")) {
                        if (view != null) {
                            view.patrolListSuccess(response.body());
                        }
                    } else {
                        if (view != null) {
                            // Prefers the server's error message when it is non-empty; otherwise
                            // sends the same fixed fallback used for a null body.
                            view.patrolListFail(!TextUtils.isEmpty(response.body().getErrorMsg()) ? response.body().getErrorMsg() : "数据为空");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<PatrolToDoList> call, Throwable t) {
                if (view != null) {
                    // Appending "" turns a null message into the text "null", so the view never
                    // receives a null string.
                    view.patrolListFail(t.getMessage() + "");
                }
            }
        });
    }

    public void getMyForestZone(HashMap<String, String> maps, boolean type) {
        forestCampTaskPresenter.getMyForestZone(maps, type);
    }

    public void getTaskDetails(HashMap<String, String> maps) {
        forestCampTaskPresenter.getTaskDetails(maps);
    }

    public void getReportTimeSpan(HashMap<String, String> maps) {
        forestCampTaskPresenter.getReportTimeSpan(maps);
    }

    public void startTask(HashMap<String, String> maps) {
        forestCampTaskPresenter.startTask(maps);
    }

    public void reportPosition(HashMap<String, String> maps, ReportPointEntity bean) {
        // The stamp comes from currentTimeMillis, wall-clock time, and it
        // overwrites any "time" already in the caller's map.
        maps.put("time", TimeFormatUtil.formatTimeStamp(System.currentTimeMillis(), ""));
        forestCampTaskPresenter.reportPosition(maps, bean);
    }

    public void stopTask(HashMap<String, String> maps, boolean type) {
        forestCampTaskPresenter.stopTask(maps, type);
    }

    /**
     * After this, pending callbacks skip the view through their null checks instead of touching a
     * torn-down screen.
     */
    @Override
    public void destroy() {
        view = null;
    }
}
