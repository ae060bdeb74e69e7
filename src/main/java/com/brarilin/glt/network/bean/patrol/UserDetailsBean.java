/*
 * Response whose Data holds Name, AreaName and Tel strings; toString prints "Data=" followed by
 * the default Object form of UserDetails, because UserDetails does not override toString.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：用户信息实体类</p>
 */
public class UserDetailsBean extends BaseResData {
    private UserDetails Data;

    @Override
    public String toString() {
        return "Data=" + Data;
    }

    public UserDetails getData() {
        return Data;
    }

    public void setData(UserDetails data) {
        Data = data;
    }



    public static class UserDetails {
        public String Name;
        public String AreaName;
        public String Tel;
    }
}
