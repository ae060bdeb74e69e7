/*
 * Decodes an image from the APK assets into a Bitmap, turning every failure into null.
 */
package com.fenvalio.maps.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 图片工具。
 */
public class UtilsBitmap {
	/**
	 * 解码assets里的图片，不存在或无法解码时为null。
	 */
	public static Bitmap decodeAssetFile(Context context, String asset) {
		try {
			InputStream in = context.getAssets().open(asset);
			// BitmapFactory itself returns null for data it cannot decode, and the caller receives
			// that as is.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
