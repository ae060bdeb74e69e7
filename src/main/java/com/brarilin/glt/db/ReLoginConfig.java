/*
 * Detects a first launch after install or upgrade by comparing the installed versionCode with the
 * one last recorded in the "version" preference file.
 */
package com.brarilin.glt.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brarilin.glt.base.BaseApplication;

public class ReLoginConfig {
    private static final String SP_FILE = "version";

    /**
     * 版本升级、重新安装时返回 true，需要检测用户身份
     */
    public static boolean upgrade() {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        // Defaults to 0 on a fresh install, so any real versionCode counts as newer.
        int version = sharedPreferences.getInt("version", 0);
        int currentVersionCode = getCurrentVersionCode();
        // Example: stored 3, installed 4, so 4 is recorded and true is returned. The next call
        // reads 4 and returns false. If the lookup failed and returned -1, the check fails and
        // nothing is written.
        if (currentVersionCode > version) {
            BaseApplication.getApplication().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                    .edit().putInt("version", currentVersionCode).apply();
            return true;
        }
        return false;
    }

    public static int getCurrentVersionCode() {
        try {
            PackageManager manager = BaseApplication.getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws.
        return -1;
    }
}
