/*
 * Turns durations into Chinese hour/minute/second text, and timestamps into text by pattern.
 * SimpleDateFormat instances are cached per pattern in a static map and reused.
 */
package com.brarilin.glt.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeFormatUtil {

    /**
     * Keyed by pattern string; each distinct pattern adds one entry.
     */
    private static final Map<String,SimpleDateFormat> timeFormatter = new HashMap<>();

    /**
     * 按 x时x分x秒 的格式输出
     *
     * @param time second
     */
    public static String formatHMS(int time) {
        // Examples: 45 gives "0分45秒", 125 gives "2分5秒", 3725 gives "1小时2分5秒".
        if (time <= 0) return "0分0秒";
        if (time < 60) {
            return  String.format("0分%s秒",String.valueOf(time));
        }
        if (time < 60 * 60) {
            return  String.format("%s分%s秒", String.valueOf(time / 60), String.valueOf(time % 60));
        }
        // Capped at 359999 seconds, so larger inputs print as 99小时59分59秒.
        if (time > 359999) {
            time = 359999;
        }
        return String.format("%s小时%s分%s秒",
                String.valueOf(time / 3600),
                String.valueOf(time % 3600 / 60),
                String.valueOf(time % 3600 % 60 % 60));
    }

    /**
     * 按 x时x分x秒 的格式输出
     * @param time hour
     */
    public static String formatHMS(float time) {
        // Takes hours as a fraction: 1.5 gives hour 1, minDecimal 30.0, minute 30, second 0, total
        // 5400, then "1小时30分0秒". The casts truncate, so float error can drop a second.
        int hour = (int)time;
        float minDecimal = (time - hour)*60;
        int minute = (int)minDecimal;
        int second = (int)((minDecimal - minute)* 60);
        return formatHMS( hour * 3600 + minute * 60 + second);
    }

    /**
     * 输出时间戳
     * @param timestamp 时间戳
     * @param pattern 格式
     */
    public static String formatTimeStamp(long timestamp,String pattern) {
        String r = pattern;
        // A null or empty pattern falls back to the default, which is cached like any other
        // pattern.
        if(TextUtils.isEmpty(pattern)) {
            r = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat instance = timeFormatter.get(r);
        if(instance != null) {
            return instance.format(new Date(timestamp));
        }
        instance = new SimpleDateFormat(r, Locale.CHINA);
        timeFormatter.put(r,instance);
        return instance.format(new Date(timestamp));
    }
}
