/*
 * Reads the app's display label from the package manager.
 */
package com.brarilin.glt.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 应用信息
 */
public class Utils {

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // getApplicationLabel returns a CharSequence, which is turned into a String here.
        return context.getPackageManager().getApplicationLabel(info).toString();
    }
}
