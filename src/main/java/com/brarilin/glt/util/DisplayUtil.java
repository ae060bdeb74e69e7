/*
 * Rescales the app's and an activity's display metrics so that 360 dp always spans the screen
 * width. Its dp and size helpers read those rescaled metrics through a context.
 */
package com.brarilin.glt.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕适配: 以360dp宽为设计稿修改density
 */
public class DisplayUtil {

    public static void setCustomDensity(Activity activity, Application application) {
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // E.g. a 1080 px wide screen gives density 3.0 and densityDpi 480.
        final float targetDensity = appDisplayMetrics.widthPixels / 360f;
        // Keeps the user's font scale: an old density of 2.75 with scaledDensity 3.025 has ratio
        // 1.1, so a new density of 3.0 gives scaledDensity 3.3.
        final float targetScaledDensity = targetDensity * (appDisplayMetrics.scaledDensity / appDisplayMetrics.density);
        final int targetDensityDpi = (int) (160 * targetDensity);

        // Both the application and the activity metrics must be rewritten; only views measured
        // afterwards use the new density.
        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }

    public static int dp2px(Context context, int dpValue) {
        // Uses the context's metrics, so after setCustomDensity 10 dp on a 1080 px screen is 30
        // px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
