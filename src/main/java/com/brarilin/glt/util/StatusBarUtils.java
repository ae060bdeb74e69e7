/*
 * Lets an activity draw under a transparent or tinted status bar and picks white or dark status
 * bar icons, branching by API level. The light and dark entry points set system UI flags on the
 * decor view, then either add the translucent flag on API 19–20 or set a bar colour on 21+. Both
 * finish with fitStatusBarForMiuiOrMeizu for devices matched by the two vendor helper classes.
 * getStatusBarHeight caches the height from DeviceUtils, and setStatusBarViewPlaceHolder gives a
 * spacer view that height so content is not covered by the bar.
 */
package com.brarilin.glt.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;

/**
 * @description 状态栏修改颜色, 这里要做兼容判断
 */
public class StatusBarUtils {

    /**
     * Zero means "not measured yet", so if DeviceUtils returns 0 every call asks again.
     */
    private static int sStatusBarHeight;

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        if (sStatusBarHeight == 0) {
            sStatusBarHeight = DeviceUtils.getStatusHeight(BaseApplication.getApplication());
        }

        return sStatusBarHeight;
    }

    /**
     * 获取状态栏高度, 同时兼容 4.4 之前的系统
     */
    public static int getStatusBarHeightWithSupportCheck() {
        // Gives 0 below API 19; setStatusBarViewPlaceHolder uses getStatusBarHeight directly and
        // does not apply this check.
        return isSupportSetStatusBar() ? getStatusBarHeight() : 0;
    }

    /**
     * 兼容 4.4 之前的系统
     */
    public static boolean isSupportSetStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Does nothing unless the view already has layout params, for example after being inflated
     * into a parent. Only the height is changed.
     */
    public static void setStatusBarViewPlaceHolder(View statusbarLayout, boolean setTransparent) {
        if (statusbarLayout != null && statusbarLayout.getLayoutParams() != null) {
            ViewGroup.LayoutParams marginParams = statusbarLayout.getLayoutParams();
            marginParams.height = getStatusBarHeight();
            statusbarLayout.setLayoutParams(marginParams);

            if (setTransparent) {
                statusbarLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 设置状态栏字体模式为亮色模式, 即为白色字体
     */
    public static void setStatusBarLightFontMode(Activity activity) {
        // These flags extend the layout under the status and navigation bars without
        // LIGHT_STATUS_BAR, so icons stay white.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        setStatusBarLightFontMode(activity, flag);
    }

    public static void setStatusBarLightFontMode(Activity activity, int flags) {

        if (isSupportSetStatusBar()) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(flags);
            // setStatusBarColor exists only from API 21, so 19–20 use the translucent flag
            // instead. Both later branches set a transparent colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT
                    < Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            // Passes false, so the vendor helpers also get white icons.
            fitStatusBarForMiuiOrMeizu(activity, false);

        }

    }

    /**
     * 设置状态栏字体模式为暗色模式, 即为黑色字体
     */
    public static void setStatusBarDarkFontMode(Activity activity) {
        int flag;
        // LIGHT_STATUS_BAR exists only from API 23; below that, dark icons come only from the
        // vendor hooks.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION//
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        setStatusBarDarkFontMode(activity, flag);
    }

    public static void setStatusBarDarkFontMode(Activity activity, int flags) {
        if (isSupportSetStatusBar()) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(flags);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT
                    < Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.M) {
                // On 21–22 stock Android cannot show dark icons, so the bar gets the black30 tint
                // instead of transparent.
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.black30));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            fitStatusBarForMiuiOrMeizu(activity, true);
        }
    }

    /**
     * 非Android原生系统(小米/魅族)的特殊处理
     */
    public static void fitStatusBarForMiuiOrMeizu(Activity activity, boolean isBrightMode) {
        // Vendor hooks run only from API 21. When a hook succeeds below 23, the bar is forced back
        // to transparent, replacing the black30 tint set earlier in dark mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (XiaoMiStatusBarUtils.isMiuiDevice()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On 23+ this flag is needed for setStatusBarColor to take effect on these
                    // devices.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
                if (XiaoMiStatusBarUtils.setMiuiStatusBarMode(activity.getWindow(), isBrightMode)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                }
            }

            // Checked separately from the other vendor rather than with else-if.
            if (MeiZuStatusBarUtils.isMeizuDevice()) {
                if (MeiZuStatusBarUtils.setStatusBarDarkIcon(activity, isBrightMode)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                }
            }
        }
    }


}
