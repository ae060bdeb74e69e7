/*
 * Loads one dispatch-process detail for an IDispatchDetailView. getDetail sends the ID and the
 * current token through HttpService asynchronously. It then reports either getDetailSuccess with
 * the body or requestFail with a message. The view reference is shared with the callbacks and
 * cleared by destroy. Every callback checks it for null, so results that arrive after destroy are
 * dropped.
 */
package com.brarilin.glt.ui.control.detail;

import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.dispatch.DispatchProcessDetailBean;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DispatchDetailPresenter implements IPresenter {

    private IDispatchDetailView view;

    public DispatchDetailPresenter(IDispatchDetailView view){
        this.view = view;
    }

    @Override
    public void destroy() {
        view = null;
    }

    public void getDetail(String logId) {
        // Request parameters are keyed "ID" and "Token"; a null logId is stored as a null value.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("ID", logId);
        map.put("Token", CustomUtils.getToken());

        HttpService.getInstance().getDispatchingProcessDetail(map).enqueue(new Callback<DispatchProcessDetailBean>() {
            @Override
            public void onResponse(Call<DispatchProcessDetailBean> call, Response<DispatchProcessDetailBean> response) {
                try {
                    DispatchProcessDetailBean bean = response.body();
                    // A missing body is reported as "数据为空" (empty data).
                    if (bean == null) {
                        if (view != null) {
                            view.requestFail("数据为空");
                        }
                        return;
                    }
                    // Only the code "200" counts as success. Any other code reports the server's
                    // error message, or "数据为空" when that message is null or empty.
                    if(response.body() != null && TextUtils.equals(response.body().getCode(), "200")) {
                        if (view != null) {
                            view.getDetailSuccess(bean);
                        }
                    } else {
                        if (view != null) {
                            view.requestFail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "数据为空" : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DispatchProcessDetailBean> call, Throwable t) {
                // Network or parsing failures pass on the throwable's message, which may be null.
                if (view != null) {
                    view.requestFail(t.getMessage());
                }
            }
        });
    }
}
