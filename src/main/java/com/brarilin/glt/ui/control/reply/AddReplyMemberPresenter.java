/*
 * Fetches the participants of one dispatch for an IAddReplyMemberView. getMembers sends the id and
 * stored token through HttpService asynchronously. A body with code "200" hands its rows to
 * getMemberSuccess, while a null body, another code or a transport failure goes to requestFail.
 * destroy drops the view, and each callback checks for null, so replies arriving afterwards reach
 * nobody.
 */
package com.brarilin.glt.ui.control.reply;

import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.dispatch.ReplyMemberBean;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddReplyMemberPresenter implements IPresenter {
	private  IAddReplyMemberView view;

	public AddReplyMemberPresenter( IAddReplyMemberView view){
		this.view=view;
	}

	@Override
	public void destroy() {
		this.view =null;
	}


	public void getMembers(String id) {
		// Used when the body is missing or carries no error message of its own.
		String failMsg ="数据为空";
		HashMap<String, String> map = new HashMap<>();
		map.put("ID", id);
		map.put("Token", CustomUtils.getToken());
		Call<ReplyMemberBean> get = HttpService.getInstance().getDispatchingParticipants(map);
		get.enqueue(new Callback<ReplyMemberBean>() {
			@Override
			public void onResponse(Call<ReplyMemberBean> call, Response<ReplyMemberBean> response) {
				try {
					ReplyMemberBean responseData = response.body();
					if (responseData == null) {
						if (view != null) {
							view.requestFail(failMsg);
						}
						return;
					}
					// A code compared as the string "200" counts as success; any other value,
					// including null, takes the failure branch.
					if (response.body() != null && TextUtils.equals(response.body().getCode(), "200")) {
						if (view != null) {
							view.getMemberSuccess(responseData.getData().getRows());
						}
					} else {
						if (view != null) {
							// Prefers the server's errorMsg and falls back to failMsg when it is
							// null or empty.
							view.requestFail(!TextUtils.isEmpty(response.body().getErrorMsg()) ? response.body().getErrorMsg() : failMsg);
						}
					}
				} catch (Exception e) {
					// An exception here, such as from missing data in a "200" body, is only
					// printed and the view is not told.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ReplyMemberBean> call, Throwable t) {
				if (view != null) {
					view.requestFail(t.getMessage());
				}
			}
		});
	}
}
