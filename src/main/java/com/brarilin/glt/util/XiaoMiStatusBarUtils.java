/*
 * Switches the status bar icon colour through vendor window flags found by reflection. The static
 * block looks up MiuiWindowManager$LayoutParams, its EXTRA_FLAG_STATUS_BAR_DARK_MODE field and
 * Window.setExtraFlags(int,int). setMiuiStatusBarMode returns false if any lookup failed or the
 * call throws.
 */
package com.brarilin.glt.util;

import android.os.Build;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @description 小米手机(非Android原生系统)的特殊处理
 */
public class XiaoMiStatusBarUtils {

    private static Class<?> sXMLayoutParams;
    private static Field sXMDarkField;
    private static Method sXMDarkModeFlag;

    static {
        // A failed lookup leaves the remaining fields null with no log.
        try {
            sXMLayoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            sXMDarkField = sXMLayoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            sXMDarkField.setAccessible(true);
            sXMDarkModeFlag = Window.class.getMethod("setExtraFlags", int.class, int.class);
        } catch (Exception e) {
        }
    }

    public static boolean setMiuiStatusBarMode(final Window window, final boolean isBrightMode) {
        if (sXMDarkModeFlag == null || sXMDarkField == null || sXMLayoutParams == null || window == null) {
            return false;
        }

        try {
            final int darkModeFlag = sXMDarkField.getInt(sXMLayoutParams);
            // setExtraFlags takes a value and a mask. With the dark flag as mask, true sets the
            // flag and false clears it.
            sXMDarkModeFlag.invoke(window, isBrightMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception ignore) {
        }

        return false;
    }

    public static boolean isMiuiDevice() {
        // Exact, case-sensitive match on Build.MANUFACTURER.
        return Build.MANUFACTURER.equals("Xiaomi");
    }

}
