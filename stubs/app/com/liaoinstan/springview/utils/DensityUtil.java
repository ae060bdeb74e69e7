/*
 * Stand-in for SpringView's DensityUtil (com.liaoinstan.springview), which no registry serves.
 * dp → px with the system display density (callers pass no Context).
 */
package com.liaoinstan.springview.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
