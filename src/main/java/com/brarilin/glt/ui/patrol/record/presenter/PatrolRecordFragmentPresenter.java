/*
 * Connects the month query to the view. getquerymonth enqueues the model's Call and turns the
 * result into one view callback. Success needs a non-null body whose code equals "200"; every
 * other case, and network failure, goes to the fail callback with a message. destroy drops the
 * view, and each callback checks for null before use, so replies that arrive later are ignored.
 */
package com.brarilin.glt.ui.patrol.record.presenter;

import android.text.TextUtils;

import com.brarilin.glt.network.bean.patrol.GetquerymonthBean;
import com.brarilin.glt.ui.patrol.record.contract.PatrolRecordFragmentContract;
import com.brarilin.glt.ui.patrol.record.model.PatrolRecordFragmentModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 巡检记录
 */
public class PatrolRecordFragmentPresenter implements PatrolRecordFragmentContract.Presenter {

    private PatrolRecordFragmentContract.Model model;
    private PatrolRecordFragmentContract.View view;

    /**
     * Each presenter makes its own model.
     */
    public PatrolRecordFragmentPresenter(PatrolRecordFragmentContract.View view) {
        this.view = view;
        model = new PatrolRecordFragmentModel();
    }

    @Override
    public void destroy() {
        // After this, responses still in flight reach no view because of the null checks below.
        view = null;
    }

    /**
     * 获取查询月份
     */
    @Override
    public void getquerymonth() {
        model.getquerymonth().enqueue(new Callback<GetquerymonthBean>() {
            @Override
            public void onResponse(Call<GetquerymonthBean> call, Response<GetquerymonthBean> response) {
                try {
                    GetquerymonthBean tasktypeBean = response.body();
                    // Retrofit gives a null body for non-2xx HTTP replies, so those and empty
                    // bodies are reported as "数据为空".
                    if (tasktypeBean == null) {
                        if (view != null) {
                            view.getquerymonthFail("数据为空");
                        }
                        return;
                    }
                    // The code is compared as a string: "200" succeeds, while "500" or a null code
                    // takes the else branch.
                    if (response.body() != null && TextUtils.equals(response.body().getCode(), "200")) {
                        //成功
                        if (view != null) {
                            view.getquerymonthSuccess(tasktypeBean);
                        }
                    } else {
                        if (view != null) {
                            // Uses the server's errorMsg, or "数据为空" when it is null or empty.
                            view.getquerymonthFail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "数据为空" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including one thrown inside a view callback, is only
                    // printed, and the view gets no fail callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GetquerymonthBean> call, Throwable t) {
                if (view != null) {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null.
                    view.getquerymonthFail("" + t.getMessage());
                }
            }
        });
    }
}
