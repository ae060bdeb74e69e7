/*
 * Holds the logged-in user's session fields and persists them in the ForestManager
 * SharedPreferences file. save writes a login result together with the account and password the
 * caller supplies. getLoginData rebuilds an instance from the stored keys, and isLogin treats a
 * non-empty stored Token as the sign of being logged in. Only the fields save writes come back
 * from getLoginData; isPatrol, userSig and trtcAppId stay at 0 or null on a restored instance.
 */
package com.brarilin.glt.network.bean.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.util.SharedPreferenceUtil;

/**
 * @description:登录的data
 */

public class LoginData {

    /**
     * Field names mirror the keys of the login response, including the spellings LZID and
     * OrgnaizationCode; each one here that has a setter is one of the fields save persists.
     */
    private String LZID;
    private String userId;
    private String userRealName;
    private String Token;
    private String userLevel;
    private String userType;
    private String OrgnaizationCode;
    /**
     * Kept as an int rather than a boolean, and neither save nor getLoginData stores it.
     */
    private int isPatrol;

    /**
     * Returns the raw int, so callers compare its value themselves instead of getting a boolean.
     */
    public  int isPatrol(){return isPatrol;}

    public void setPatrol(int patrol){isPatrol=patrol;}

    private String userSig;

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    /**
     * Lives only on the in-memory object from the login response, because save does not write it.
     */
    private int trtcAppId;

    public int getTrtcAppId() {
        return trtcAppId;
    }

    public void setTrtcAppId(int trtcAppId) {
        this.trtcAppId = trtcAppId;
    }

    /**
     * Leaves out isPatrol, userSig and trtcAppId, so a logged instance does not show them.
     */
    @Override
    public String toString() {
        return "{userId:" + userId + ",userRealName:" + userRealName + ",Token:" + Token + ",userLevel:" + userLevel + ",userType:" + userType + ",OrgnaizationCode:" + OrgnaizationCode + ",LZID:" + LZID + "}";
    }

    /**
     * 在SharedPreferences中记录登入的用户相关信息
     */
    public static void save(LoginData loginData, String account, String password) {
        // All keys share the ForestManager file, so getLoginData and isLogin must read the same
        // file name and the same keys.
        SharedPreferences.Editor editor = BaseApplication.getApplication().getSharedPreferences("ForestManager", Context.MODE_PRIVATE).edit();
        editor.putString("Token", loginData.getToken());
        editor.putString("UserRealName", loginData.getUserRealName());
        editor.putString("UserId", loginData.getUserId());
        // Account and password come from the caller's arguments, not from loginData, and
        // getLoginData never reads them back.
        editor.putString("UserAccount", account);
        editor.putString("UserPassword", password);
        editor.putString("UserLevel", loginData.getUserLevel());
        editor.putString("UserType", loginData.getUserType());
        editor.putString("OrgnaizationCode", loginData.getOrgnaizationCode());
        editor.putString("LZID", loginData.getLZID());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after save already sees the new values.
        editor.apply();
    }

    /**
     * 从SharedPreferences中获取当前登入的账号的信息
     */
    public static LoginData getLoginData() {
        // Each read goes through SharedPreferenceUtil with the same file name and key strings that
        // save writes, so renaming a key in one place alone breaks the round trip.
        String token = SharedPreferenceUtil.LoadStringData("ForestManager", "Token");
        String userId = SharedPreferenceUtil.LoadStringData("ForestManager", "UserId");
        String userRealName = SharedPreferenceUtil.LoadStringData("ForestManager", "UserRealName");
        String userLevel = SharedPreferenceUtil.LoadStringData("ForestManager", "UserLevel");
        String usetType = SharedPreferenceUtil.LoadStringData("ForestManager", "UserType");
        String organizationCode = SharedPreferenceUtil.LoadStringData("ForestManager", "OrgnaizationCode");
        String LZID = SharedPreferenceUtil.LoadStringData("ForestManager", "LZID");

        // A fresh instance is built on every call, so changing the returned object does not touch
        // the stored values.
        LoginData loginData = new LoginData();
        loginData.setToken(token);
        loginData.setUserId(userId);
        loginData.setUserLevel(userLevel);
        loginData.setUserRealName(userRealName);
        loginData.setUserType(usetType);
        loginData.setOrgnaizationCode(organizationCode);
        loginData.setLZID(LZID);

        return loginData;
    }

    /**
     * 是否已经登入
     */
    public static boolean isLogin() {
        // TextUtils.isEmpty is true for both null and "", so a missing or cleared Token counts as
        // logged out.
        return !TextUtils.isEmpty(SharedPreferenceUtil.LoadStringData("ForestManager", "Token"));
    }





    public String getLZID() {
        return LZID;
    }

    public void setLZID(String LZID) {
        this.LZID = LZID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrgnaizationCode() {
        return OrgnaizationCode;
    }

    public void setOrgnaizationCode(String orgnaizationCode) {
        OrgnaizationCode = orgnaizationCode;
    }
}
