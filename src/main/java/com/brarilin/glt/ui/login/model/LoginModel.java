/*
 * Supplies the login call by delegating to the shared HttpService instance; the returned Call has
 * not run yet, so the caller must enqueue it.
 */
package com.brarilin.glt.ui.login.model;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.login.LoginResData;
import com.brarilin.glt.ui.login.contract.LoginContract;

import retrofit2.Call;

public class LoginModel implements LoginContract.Model {
    @Override
    public Call<LoginResData> login(String name, String pass) {
        return HttpService.getInstance().login(name, pass);
    }
}
