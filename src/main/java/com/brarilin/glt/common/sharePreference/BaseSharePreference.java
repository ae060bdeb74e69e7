/*
 * Wraps one private preferences file named by the caller. The setters write with apply, so a value
 * is visible to later reads at once and is written to disk in the background.
 */
package com.brarilin.glt.common.sharePreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个sp文件的读写, 没有存过的键返回默认值
 */
public class BaseSharePreference {

    private final SharedPreferences sp;

    public BaseSharePreference(Context context, String spFileName) {
        sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
    }

    public void setValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getValue(String key, int defValue) {
        // Throws ClassCastException if the key holds a value of another type, such as a string
        // written by setValue(String, String).
        return sp.getInt(key, defValue);
    }

    public String getValue(String key, String defValue) {
        String value = sp.getString(key, defValue);
        return value == null ? defValue : value;
    }
}
