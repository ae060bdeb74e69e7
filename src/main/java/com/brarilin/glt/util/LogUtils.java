/*
 * Wraps android.util.Log behind one public isDebug switch, which starts false, so nothing is
 * logged until it is set to true. The one-argument forms log under the tag "GLT", and v also
 * splits long messages.
 */
package com.brarilin.glt.util;

import android.util.Log;

/**
 * 统一日志工具
 *
 */

public class LogUtils {
    private static final String TAG = "GLT";
    //是否输出日志
    public static boolean isDebug;



    public static void i(String msg) {
        if (isDebug) {
            // Both this method and the two-argument form check isDebug, so either way the flag
            // gates output.
            i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            v(TAG, msg);
        }
    }


    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (!isDebug) return;
        // Only v skips a null tag; the other forms pass it straight to Log.
        if (tag != null) {
            splitV(tag, msg);
        }
    }

    // 分段输出过长的日志
    private static void splitV(String tag, String str) {
        // Logs 3500-character pieces recursively, e.g. 8000 characters go out as 3500, 3500 and
        // 1000. A message of exactly 3500 characters is followed by one empty line.
        if (str.length() >= 3500) {
            Log.v(tag, str.substring(0, 3500));
            splitV(tag, str.substring(3500));
        } else {
            Log.v(tag, str);
        }
    }


}
