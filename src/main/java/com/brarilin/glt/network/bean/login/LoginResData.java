/*
 * Typed login response that adds to BaseResData a Data payload holding the LoginData fields.
 */
package com.brarilin.glt.network.bean.login;

import com.brarilin.glt.base.BaseResData;

public class LoginResData extends BaseResData {

    private LoginData Data;

    public LoginData getData() {
        return Data;
    }

    public void setData(LoginData data) {
        Data = data;
    }
}
