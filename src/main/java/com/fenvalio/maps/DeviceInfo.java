/*
 * Reads display density from the context's resources and maps it to an assets folder name.
 */
package com.fenvalio.maps;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕密度，以及按密度选择的资源图片目录(assets内)。
 */
public class DeviceInfo {
	/**
	 * 屏幕的缩放系数(DisplayMetrics.density)。
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 按屏幕dpi算出的资源密度，160dpi为1。
	 */
	public static float getResDensity(Context context) {
		// For example, 480 dpi gives 3.0 and 240 dpi gives 1.5.
		return context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
	}

	/**
	 * 与资源密度对应的assets图片目录，如"res/drawable-hdpi/"。
	 */
	public static String getAssetPath(float resDensity) {
		// Thresholds are checked from the top down, so 2.625 picks xhdpi and anything below 1
		// falls to ldpi.
		if (resDensity >= 3.0f) {
			return "res/drawable-xxhdpi/";
		} else if (resDensity >= 2.0f) {
			return "res/drawable-xhdpi/";
		} else if (resDensity >= 1.5f) {
			return "res/drawable-hdpi/";
		} else if (resDensity >= 1.0f) {
			return "res/drawable-mdpi/";
		}
		return "res/drawable-ldpi/";
	}
}
