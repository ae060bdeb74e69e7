/*
 * Asks the server for a user's patrol records by mobile number and passes the outcome to the
 * contract view: the parsed body on code "200", otherwise a message. The view is held only until
 * destroy(), and every callback checks it first, so a reply that lands after that is dropped.
 */
package com.brarilin.glt.ui.patrol.child.presenter;

import android.text.TextUtils;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.RecordlistBean;
import com.brarilin.glt.ui.patrol.child.contract.PatrolRecordChildFragmentContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 巡检记录列表
 */
public class PatrolRecordChildFragmentPresenter implements PatrolRecordChildFragmentContract.Presenter {

    private PatrolRecordChildFragmentContract.View view;

    public PatrolRecordChildFragmentPresenter(PatrolRecordChildFragmentContract.View view) {
        this.view = view;
    }

    @Override
    public void destroy() {
        // The null checks in both callbacks rely on this; the request itself is not cancelled
        // here.
        view = null;
    }

    /**
     * 获取某月的巡检记录
     */
    @Override
    public void getrecordlist(String mobile) {
        HttpService.getInstance().getrecordlist(mobile).enqueue(new Callback<RecordlistBean>() {
            @Override
            public void onResponse(Call<RecordlistBean> call, Response<RecordlistBean> response) {
                if (view == null) {
                    return;
                }
                RecordlistBean bean = response.body();
                if (bean == null) {
                    view.getrecordlistFail("数据为空", true);
                } else if (TextUtils.equals(bean.getCode(), "200")) {
                    view.getrecordlistSuccess(bean);
                } else {
                    // A non-200 reply with a null or empty errorMsg falls back to the same text as
                    // an empty body.
                    view.getrecordlistFail(TextUtils.isEmpty(bean.getErrorMsg()) ? "数据为空" : bean.getErrorMsg(), true);
                }
            }

            @Override
            public void onFailure(Call<RecordlistBean> call, Throwable t) {
                if (view != null) {
                    // Prefixing with "" turns a null exception message into the text "null"
                    // instead of passing null on.
                    view.getrecordlistFail("" + t.getMessage(), true);
                }
            }
        });
    }
}
