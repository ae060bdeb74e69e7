package com.brarilin.glt.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串相关操作
 */

public class StringUtil {

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String data) {
        // Unlike TextUtils, this counts whitespace as non-empty.
        return (data == null || data.length() == 0);
    }

    /**
     * 返回时间字符串
     */
    public static String timeToString(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 通过id获取resources中的字符串
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }


    /**
     * 获取url参数对应的值
     */
    public static String getUrlParam(String url, String key) {
        try {
            Uri uri = Uri.parse(url);
            String data = uri.getQueryParameter(key);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string is returned only when parsing throws. A missing key returns null from
        // getQueryParameter.
        return "";
    }

    /**
     * 格式化面积 单位 km
     * @param square 平方米
     * @return 格式化数值
     */
    public static String formatArea(double square) {
        // 1,000,000 m² equals 1 km². For example, 2,500,000 gives "2.50km²" and 999,999 gives
        // "999999.00m²".
        if (square >= 1000000) {
            return new DecimalFormat("0.00").format(square / 1000000) + "km²";
        } else {
            return new DecimalFormat("0.00").format(square) + "m²";
        }
    }

    /**
     * 格式化周长 单位 km
     * @param length 米
     * @return 格式化数值
     */
    public static String formatPerimeter(double length) {
        if (length >= 1000) {
            return new DecimalFormat("0.00").format(length / 1000) + "km";
        } else {
            return new DecimalFormat("0.00").format(length) + "m";
        }
    }

    public static String getGeoPointKey(String name){
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // The name is appended after the formatted date, so its letters are kept as written.
        // Example: "a" gives a key like "20240101_a".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_", Locale.getDefault());
        return formatter.format(new Date()) + name;
    }
}
