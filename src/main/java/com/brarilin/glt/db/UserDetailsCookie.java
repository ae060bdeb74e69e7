/*
 * Persists only the area name from a user-details bean under the "area" key of the "UserDetails"
 * store, and reads it back. A null bean writes nothing.
 */
package com.brarilin.glt.db;

import com.brarilin.glt.network.bean.patrol.UserDetailsBean;
import com.brarilin.glt.util.SharedPreferenceUtil;

public class UserDetailsCookie {

    private static final String SP_USER_DETAILS = "UserDetails";
    private static final String SP_KEY_AREA = "area";

    public static String getArea() {
        return SharedPreferenceUtil.LoadStringData(SP_USER_DETAILS, SP_KEY_AREA);
    }

    public static void save(UserDetailsBean.UserDetails details) {
        if (details != null) {
            SharedPreferenceUtil.putData(SP_USER_DETAILS, SP_KEY_AREA, details.AreaName);

        }
    }


}
