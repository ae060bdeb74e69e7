/*
 * Static accessors over one private SharedPreferences file. SetMainActivity must run before any
 * getter or setter, because sPrefs stays null until then. Writes use apply(), so they return at
 * once and are saved to disk in the background.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的设置，保存在SharedPreferences里：SDK版本、首次使用时间、上次的地图中心、级别和类型。
 */
public class MapSettingsShareData {
	private static final String PREFS_NAME = "fenvalio_map_settings";
	private static final String KEY_SDK_VERSION = "sdk_version";
	private static final String KEY_FIRST_TIME = "first_time";
	private static final String KEY_CENTER_LON = "center_lon";
	private static final String KEY_CENTER_LAT = "center_lat";
	private static final String KEY_SCALE = "scale";
	private static final String KEY_MAP_TYPE = "map_type";
	private static final int DEFAULT_SCALE = 4;
	private static final int DEFAULT_MAP_TYPE = 2;

	private static SharedPreferences sPrefs;

	public static void SetMainActivity(Context context) {
		// Uses the application context so the static reference does not hold the Activity.
		sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String GetSDKVersion() {
		// Empty when no version has been saved.
		return sPrefs.getString(KEY_SDK_VERSION, "");
	}

	public static void SetSDKVersion(String version) {
		sPrefs.edit().putString(KEY_SDK_VERSION, version).apply();
	}

	public static long GetFirstTime() {
		// Returns 0 until SetFirstTime has run; each call to SetFirstTime overwrites the stored
		// time.
		return sPrefs.getLong(KEY_FIRST_TIME, 0);
	}

	public static void SetFirstTime() {
		sPrefs.edit().putLong(KEY_FIRST_TIME, System.currentTimeMillis()).apply();
	}

	/**
	 * @param out out[0]经度, out[1]纬度；没有保存过时为0
	 * @return 级别
	 */
	public static int GetMapCenter(double[] out) {
		// Stored as floats, so a value read back into the double carries only float precision,
		// about seven significant digits.
		out[0] = sPrefs.getFloat(KEY_CENTER_LON, 0);
		out[1] = sPrefs.getFloat(KEY_CENTER_LAT, 0);
		// Falls back to DEFAULT_SCALE when no center has been saved.
		return sPrefs.getInt(KEY_SCALE, DEFAULT_SCALE);
	}

	public static void SetMapCenter(float lon, float lat, int scale) {
		sPrefs.edit().putFloat(KEY_CENTER_LON, lon).putFloat(KEY_CENTER_LAT, lat).putInt(KEY_SCALE, scale).apply();
	}

	public static int GetMapType() {
		return sPrefs.getInt(KEY_MAP_TYPE, DEFAULT_MAP_TYPE);
	}

	public static void SetMapType(int type) {
		sPrefs.edit().putInt(KEY_MAP_TYPE, type).apply();
	}
}
