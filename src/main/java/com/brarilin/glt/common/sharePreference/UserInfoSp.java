/*
 * Keeps the signed-in user's cloud chat credentials (user sig, user id, sdk app id), area name and
 * grid-worker flag in the "user_sp" preference file. Each key is written and read through the
 * setValue and getValue helpers of BaseSharePreference. String getters fall back to "" and int
 * getters fall back to 0. One shared instance is created lazily by either getInstance overload,
 * using double-checked locking on the class object.
 */
package com.brarilin.glt.common.sharePreference;

import android.content.Context;

import com.brarilin.glt.base.BaseApplication;

public class UserInfoSp extends BaseSharePreference {

    /**
     * sp文件名
     */
    private final static String SP_FILE = "user_sp";

    /**
     * Lazily created shared instance. Only the getInstance overloads assign it.
     */
    private static UserInfoSp instance;

    /**
     * 腾讯云account
     */
    public static final String KEY_USERSIG = "userSig";
    /**
     * An empty string from the getter means nothing was stored under "userSig", or an empty value
     * was stored.
     */
    public void setKeyUsersig(String usersig)
    {
        this.setValue(KEY_USERSIG,usersig);
    }
    public String getKeyUsersig()
    {
        return this.getValue(KEY_USERSIG, "");
    }
    /**
     * 腾讯云userid
     */
    public static final String KEY_USERID = "userId";
    public void setKeyUserid(String userid)
    {
        this.setValue(KEY_USERID,userid);
    }
    public String getKeyUserid()
    {
        return this.getValue(KEY_USERID, "");
    }
    /**
     * 腾讯云appid
     */
    public static final String KEY_SDKAPPID = "sdkAppId";
    /**
     * The app id is stored as an int, and 0 is the getter's fallback when the key is absent.
     */
    public void setKeySdkappid(int sdkappid)
    {
        this.setValue(KEY_SDKAPPID,sdkappid);
    }
    public int getKeySdkappid()
    {
        return this.getValue(KEY_SDKAPPID, 0);
    }
    /**
     * 所属区域
     */
    public static final String KEY_RESIDENCEAREANAME = "residenceAreaName";
    public void setKeyResidenceareaname(String residenceAreaName)
    {
        this.setValue(KEY_RESIDENCEAREANAME,residenceAreaName);
    }
    public String getKeyResidenceareaname()
    {
        return this.getValue(KEY_RESIDENCEAREANAME, "");
    }
    /**
     * 是否网格员
     */
    public static final String KEY_ISPATROL = "isPatrol";
    /**
     * The flag is kept as an int, not a boolean. With 0 as the fallback, an unset value reads the
     * same as a stored 0.
     */
    public void setKeyIspatrol(int isPatrol)
    {
        this.setValue(KEY_ISPATROL,isPatrol);
    }
    public int getKeyIspatrol()
    {
        return this.getValue(KEY_ISPATROL, 0);
    }

    /**
     * 枷锁单例，防止多线程起初为空时，重复创建实例
     *
     * @param : [context]
     * @return : com.brarilin.glt.common.sharePreference.UserInfoSp
     */
    public final static UserInfoSp getInstance(Context context) {
        // The passed context is used only when the first instance is created. Later calls return
        // that same instance, whatever context they pass.
        if (instance == null) {
            synchronized (UserInfoSp.class) {
                if (instance == null) {
                    instance = new UserInfoSp(context);
                }
            }
        }
        return instance;
    }
    /**
     * Builds the first instance from the application object, so it can be called without a
     * Context. It shares the instance and lock with the other overload.
     */
    public final static UserInfoSp getInstance() {
        if (instance == null) {
            synchronized (UserInfoSp.class) {
                if (instance == null) {
                    instance = new UserInfoSp(BaseApplication.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Every instance is bound to the same "user_sp" file through the base class.
     */
    public UserInfoSp(Context context) {
        super(context, SP_FILE);
    }

}
