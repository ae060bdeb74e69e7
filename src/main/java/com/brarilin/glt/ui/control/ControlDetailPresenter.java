/*
 * Presenter that loads one page of dispatch process rows for a dispatch ID over HTTP and reports
 * the result to an IControlView. Each callback checks the view first, so nothing is delivered once
 * destroy has cleared it.
 */
package com.brarilin.glt.ui.control;

import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.dispatch.DispatchMessageBean;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ControlDetailPresenter implements IPresenter {
    private IControlView view;

    public ControlDetailPresenter(IControlView view) {
        this.view = view;
    }
    @Override
    public void destroy() {
        view = null;
    }

    /**
     * The request is asynchronous; rows reach getListSuccess and errors reach requestFail, and
     * each call is independent, so overlapping pages can return in any order.
     */
    public void getList(int PageIndex, String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ID", id);
        map.put("Token", CustomUtils.getToken());
        // Fixed at 10 to match the activity's PAGE_SIZE, which decides when the last page has been
        // reached.
        map.put("PageSize", "10");
        map.put("PageIndex", Integer.toString(PageIndex));
        HttpService.getInstance().getDispatchingProcessList(map).enqueue(new Callback<DispatchMessageBean>() {
            @Override
            public void onResponse(Call<DispatchMessageBean> call, Response<DispatchMessageBean> response) {
                try {
                    DispatchMessageBean dispatchMessageBean = response.body();
                    String msg = "数据为空";
                    // An empty body is reported with the default "数据为空" message.
                    if (dispatchMessageBean == null){
                        if (view != null){
                            view.requestFail(msg);
                        }
                        return;
                    }
                    // Success is only the string code "200"; any other code reports ErrorMsg, or
                    // the default message when ErrorMsg is empty.
                    if (response.body() != null && TextUtils.equals(response.body().getCode(), "200")) {
                        if (view != null){
                            view.getListSuccess(dispatchMessageBean.getData().getRows());
                        }
                    } else {
                        if (view != null) {
                            view.requestFail(TextUtils.isEmpty(response.body().getErrorMsg()) ? msg : response.body().getErrorMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DispatchMessageBean> call, Throwable t) {
                if (view != null) {
                    // Network or conversion failures pass the Throwable's message straight to the
                    // view, and it may be null.
                    view.requestFail(t.getMessage());
                }
            }
        });
    }
}
