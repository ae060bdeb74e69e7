/*
 * Defines the login screen's three roles: a model that builds the login HTTP call, a view told of
 * success or failure, and a presenter that runs the login.
 */
package com.brarilin.glt.ui.login.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.bean.login.LoginResData;

import retrofit2.Call;

public interface LoginContract {

    interface Model {
        Call<LoginResData> login(String name, String pass);
    }

    interface View {
        void loginSuccess();

        void loginFail(String msg);
    }

    interface Presenter extends IPresenter {
        void login(String name, String pass);
    }

}
