/*
 * Sets dark status bar icons through a vendor-specific Activity method and reports whether the
 * call went through. The method is looked up by reflection once, when the class loads.
 */
package com.brarilin.glt.util;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 魅族状态栏适配的工具类
 * setStatusBarDarkIcon
 */

public class MeiZuStatusBarUtils {

    /**
     * Null when the platform has no such method; every call then returns false.
     */
    private static Method mSetStatusBarDarkIcon;

    static {
        try {
            mSetStatusBarDarkIcon = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
        } catch (Exception e) {

        }
    }


    public static boolean setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (mSetStatusBarDarkIcon != null) {
            try {
                mSetStatusBarDarkIcon.invoke(activity, dark);
                return true;
            } catch (Exception ignored) {

                return false;
            }
        } else {

            return false;
        }
    }

    public static boolean isMeizuDevice() {

        // Exact, case-sensitive comparison against Build.MANUFACTURER.
        return Build.MANUFACTURER.equals("Meizu");
    }


}
