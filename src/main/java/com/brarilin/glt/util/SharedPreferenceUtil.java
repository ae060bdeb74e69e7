/*
 * Reads and writes single String, boolean, long and int values in a named private
 * SharedPreferences file, opened through the application singleton on every call. Writers use
 * apply, so the value is visible to later reads at once while the disk write runs in the
 * background. Readers fall back to null for strings and 0 for long and int, so a stored 0 cannot
 * be told apart from a missing key.
 */
package com.brarilin.glt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarilin.glt.base.BaseApplication;

public class SharedPreferenceUtil {
    private static final String TAG = "SharedPreferenceUtil";

    /**
     * 保存 key 的值为 value  内容是String类型的
     */
    public static void putData(String FILE_NAME, String key, String value) {

        // FILE_NAME selects the file; every method given the same name reaches the same store.
        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply returns nothing, so a failed disk write is not reported to the caller.
        editor.apply();
    }

    /**
     * 保存 key 的值为 value   内容是boolean类型
     */
    public static void putData(String FILE_NAME, String key, boolean value) {

        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    /**
     * 保存 key 的值为 value   内容是long类型
     */
    public static void putData(String FILE_NAME, String key, long value) {

        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();

    }

    /**
     * 保存 key 的值为 value   内容是int类型
     */
    public static void putData(String FILE_NAME, String key, int value) {

        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();

    }

    /**
     * 获取boolean类型数据的方法
     */
    public static boolean getBoolean(String FILE_NAME, String key, boolean defaultValue) {

        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // Returns defaultValue when the key is absent. A key stored under another type throws
        // ClassCastException.
        return sp.getBoolean(key, defaultValue);
    }


    /**
     * 获取 String 类型的数据
     */
    public static String LoadStringData(String FILE_NAME, String key) {

        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // A missing key gives null, not an empty string.
        return sp.getString(key, null);

    }

    /**
     * 获取long类型的数据
     */
    public static long LoadLongData(String FILE_NAME, String key) {

        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // Types must match the writer. putData(f, "k", 5) picks the int overload, so
        // LoadLongData(f, "k") then throws ClassCastException rather than returning 5.
        return sp.getLong(key, 0);
    }


    /**
     * 获取int类型的数据
     */
    public static int LoadIntData(String FILE_NAME, String key) {

        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        return sp.getInt(key, 0);
    }


    // 移除某个key值以及对应的值
    public static void removeData(String FILE_NAME, String key) {
        SharedPreferences sp = BaseApplication.getMyApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is absent changes nothing.
        editor.remove(key);
        editor.apply();
    }

}
