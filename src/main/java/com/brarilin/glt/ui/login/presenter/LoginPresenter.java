/*
 * Runs a login request asynchronously and turns its outcome into a view callback. On a 200
 * response it stores session values, logs into the call module, saves selected login fields with
 * the name and password, binds the push account, then reports success. Every other outcome,
 * including a null body, a thrown exception or a network failure, reports failure with a message.
 * destroy drops the view reference; callbacks that arrive after that still run their side effects
 * but skip the view.
 */
package com.brarilin.glt.ui.login.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.StringUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.common.sharePreference.UserInfoSp;
import com.brarilin.glt.network.bean.login.LoginData;
import com.brarilin.glt.network.bean.login.LoginResData;
import com.brarilin.glt.trtccalling.ProfileManager;
import com.brarilin.glt.ui.login.contract.LoginContract;
import com.brarilin.glt.ui.login.model.LoginModel;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.MLog;
import com.brarilin.glt.util.toast.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.Model model;
    /**
     * Set to null by destroy; every view call below is guarded so that responses arriving after
     * destroy do not touch it.
     */
    private LoginContract.View view;

    public LoginPresenter(LoginContract.View view) {
        this.view = view;
        model = new LoginModel();
    }

    @Override
    public void login(String name, String pass) {
        // enqueue returns at once; onResponse or onFailure runs later, possibly after the view has
        // been destroyed.
        model.login(name, pass).enqueue(new Callback<LoginResData>() {
            @Override
            public void onResponse(Call<LoginResData> call, Response<LoginResData> response) {
                try {
                    if (response.body() == null) {
                        if (view != null) {
                            view.loginFail("请求结果为空");
                        }
                        return;
                    }

                    // The code is compared as a string; TextUtils.equals treats a null code as
                    // unequal, so a null code falls into the failure branch.
                    if (TextUtils.equals(response.body().getCode(), "200")) {
                        // 不记录响应体，其中含有 token 和 userSig
                        MLog.report(MLog.LogType.TYPE_LOGIN, "登录成功");

                        LoginData data = response.body().getData();
                        String token = data.getToken();
                        String userId = data.getUserId();
                        String userRealName = data.getUserRealName();
                        String userLevel = data.getUserLevel();
                        String userType = data.getUserType();
                        String orgnaizationCode = data.getOrgnaizationCode();
                        String userSig = data.getUserSig();

                        // 存储一些数据
                        UserInfoSp.getInstance().setKeyIspatrol(data.isPatrol());
                        int sdkAppId = data.getTrtcAppId();
                        UserInfoSp.getInstance().setKeySdkappid(sdkAppId);
                        // The stored user id is the typed login name, not the userId from the
                        // response.
                        UserInfoSp.getInstance().setKeyUserid(name);
                        UserInfoSp.getInstance().setKeyUsersig(userSig);

                        // 登录到 trtccalling 通话模块
                        ProfileManager.getInstance().login(name, "",
                                userRealName, "", userSig,
                                new ProfileManager.ActionCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d("UserModelLogin", "Login");
                                    }

                                    @Override
                                    public void onFailed(int code, String msg) {
                                        ToastUtils.show(StringUtils.getString(R.string.trtccalling_toast_call_error_msg, code, msg));
                                    }
                                });

                        // Only these fields are copied into the saved record; userSig and the TRTC
                        // app id are kept in UserInfoSp instead.
                        LoginData data1 = new LoginData();
                        data1.setLZID(data.getLZID());
                        data1.setToken(token);
                        data1.setUserId(userId);
                        data1.setUserRealName(userRealName);
                        data1.setUserLevel(userLevel);
                        data1.setUserType(userType);
                        data1.setOrgnaizationCode(orgnaizationCode);
                        LoginData.save(data1, name, pass);

                        //绑定推送账号
                        PushServiceFactory.getCloudPushService().bindAccount(name, new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                Log.d("Init", "绑定账号成功");
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                Log.d("Init", "绑定账号失败");
                            }
                        });

                        // Success is reported without waiting for the call-module login or the
                        // push binding; their results are only logged or shown as a toast.
                        if (view != null) {
                            view.loginSuccess();
                        }
                    } else {
                        MLog.report(MLog.LogType.TYPE_LOGIN, "登录失败:" + JsonUtils.toJson(response.body()));

                        if (view != null) {
                            // Falls back to a generic message when the server's errorMsg is null
                            // or empty.
                            view.loginFail(TextUtils.isEmpty(response.body().getErrorMsg()) ? "请求失败" : response.body().getErrorMsg());
                        }
                    }

                } catch (Exception e) {
                    // Any runtime error while reading the body, for example a null data object,
                    // lands here and is reported as a plain failure.
                    e.printStackTrace();
                    if (view != null) {
                        // The failure report is only sent while the view is still attached.
                        MLog.report(MLog.LogType.TYPE_LOGIN, "登录失败:Exception happened");
                        view.loginFail("请求失败");
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResData> call, Throwable t) {
                // Transport-level failures, where no response arrived at all, are not reported
                // through MLog; they are only printed and passed to the view.
                t.printStackTrace();

                if (view != null) {
                    view.loginFail("请求失败");
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Only detaches the view; a request already in flight still completes and still persists
        // the login data.
        view = null;
    }
}
