/*
 * Keeps the signed-in user's session in the "ForestManager" preferences store and reads it back.
 * It reads the app's version from the package manager and appends session, device and channel
 * query parameters to request URLs. urlAddParams assembles its parameters from the other getters
 * and from the stored "UniqueId". clear compares the current channel key from ChannelHelper with
 * the one saved under "BaseUrlKey" and wipes the session when the two differ.
 */
package com.brarilin.glt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class CustomUtils {
    private static final String LOGIN_CONFIG = "ReLogin";
    private static final String KEY_FORCE_RELOGIN = "forceUserDefaultPortNumber";

    public static String getToken() {
        return SharedPreferenceUtil.LoadStringData("ForestManager", "Token");
    }

    public static String getUserID() {
        return SharedPreferenceUtil.LoadStringData("ForestManager", "UserId");
    }

    public static String getUserName() {
        return SharedPreferenceUtil.LoadStringData("ForestManager", "UserRealName");
    }

    public static String getUserAccount() {
        return SharedPreferenceUtil.LoadStringData("ForestManager", "UserAccount");
    }

    public static String getUserPassword() {
        return SharedPreferenceUtil.LoadStringData("ForestManager", "UserPassword");
    }

    public static String getBaseUrl() {
        return ChannelHelper.getUrl();
    }

    /**
     * Defaults to true until setReLoginFalse stores false; the flag lives in the separate
     * "ReLogin" store, so logout, which clears only "ForestManager", leaves it untouched.
     */
    public static boolean forceUserDefaultPortNumber() {
        return SharedPreferenceUtil.getBoolean(LOGIN_CONFIG, KEY_FORCE_RELOGIN, true);
    }

    public static void setReLoginFalse() {
        SharedPreferenceUtil.putData(LOGIN_CONFIG, KEY_FORCE_RELOGIN, false);
    }

    /**
     * Does nothing when no key has been saved yet. For example, saved "A" and current "B" wipes
     * the session, then writes a fresh unique id back so urlAddParams still has an Appid value.
     */
    public static void clear() {
        String newUrl = getBaseUrlKey();
        String oldUrl = SharedPreferenceUtil.LoadStringData("ForestManager", "BaseUrlKey");
        if (!TextUtils.isEmpty(oldUrl) && !newUrl.equals(oldUrl)) {
            CustomUtils.logout();
            SharedPreferenceUtil.putData("ForestManager", "UniqueId", CommonUtil.getUniqueId(BaseApplication.getApplication()));
        }
    }

    public static void logout() {
        SharedPreferences preferences = BaseApplication.getMyApplication().getSharedPreferences("ForestManager", Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    public static String getBaseUrlKey() {
        return ChannelHelper.getPortNumber();
    }

    public static String getUserLevel() {
        return SharedPreferenceUtil.LoadStringData("ForestManager", "UserLevel");
    }

    public static String getUserType() {

        return SharedPreferenceUtil.LoadStringData("ForestManager", "UserType");
    }

    /**
     * From API 28 on, the long version code is read; older releases use the int field. The result
     * is 0 if the package lookup fails.
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String urlAddParams(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return url;
        // Only this Token step chooses between '?' and '&'; every later step prepends '&'.
        if (!url.contains("Token=")) {
            if (!url.contains("?"))
                url = url + "?";
            else
                url = url + "&";

            String token = getToken();
            url = url + "Token=" + token;
        }
        if (!url.contains("UserId=")) {
            url = url + "&UserId=" + getUserID();
        }
        if (!url.contains("Appid=")) {
            String uniqueId = SharedPreferenceUtil.LoadStringData("ForestManager", "UniqueId");
            url = url + "&Appid=" + uniqueId;
        }

        if (!url.contains("Appversion=")) {
            url = url + "&Appversion=" + CustomUtils.getAppVersionName(context);
        }
        if (!url.contains("App=")) {
            String portNumber = CustomUtils.getBaseUrlKey();
            // With DEBUG false, this yields "forestmanager_sj_" followed by the channel key.
            url = url + "&App=" + (BuildConfig.DEBUG ? "forestmanager_debug_" : "forestmanager_sj_") + portNumber;
        }
        if (!url.contains("UserLevel=")) {
            String mUserLevel = CustomUtils.getUserLevel();
            url = url + "&UserLevel=" + mUserLevel;
        }
        if (!url.contains("ChannelNumber=")) {
            String portNumber = CustomUtils.getBaseUrlKey();
            url = url + "&ChannelNumber=" + portNumber;
        }
        if (!url.contains("UserType=")) {
            String userType = "";
            try {
                // The user type is URL-encoded as UTF-8; if encoding throws
                // UnsupportedEncodingException, the parameter is left out.
                userType = URLEncoder.encode(CustomUtils.getUserType(), "UTF-8");
                url = url + "&UserType=" + userType;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        // The match has no '=', so any occurrence of "randomNo" skips this step; nanoTime makes
        // each generated URL differ.
        if (!url.contains("randomNo")) {
            url = url + "&randomNo=" + System.nanoTime();
        }
        return url;
    }

    /**
     * Returns a new random UUID string on each call.
     */
    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
