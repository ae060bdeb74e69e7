/*
 * Loads label icons by id from a density-specific assets folder and caches them for reuse; release
 * recycles every cached bitmap and empties the cache. It can also draw a rounded box of any size
 * on demand.
 */
package com.fenvalio.maps.Label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Utils.UtilsBitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 兴趣点注记的图标，按编号从assets的图标目录(按密度)读取并缓存；编号254是文字的底框，按大小生成。
 */
public class MapIcon {
	private Context mContext;
	private String mPath;
	private Map<Integer, Bitmap> mIcons = new HashMap<Integer, Bitmap>();

	public MapIcon(Context context) {
		mContext = context;
		// For example, a device with resource density 3.0 reads from res/drawable-xxhdpi/mapicon/.
		mPath = DeviceInfo.getAssetPath(DeviceInfo.getResDensity(context)) + "mapicon/";
	}

	public Bitmap getIconBitmap(int id) {
		// Uses containsKey rather than a null check, so a null result is cached too and not loaded
		// again.
		if (!mIcons.containsKey(id)) {
			mIcons.put(id, UtilsBitmap.decodeAssetFile(mContext, mPath + id + ".png"));
		}
		return mIcons.get(id);
	}

	/**
	 * 图标边长，没有该图标时为0。
	 */
	public int getIconSize(int id) {
		Bitmap icon = getIconBitmap(id);
		// The longer side wins; 24x30 gives 30.
		return icon == null ? 0 : Math.max(icon.getWidth(), icon.getHeight());
	}

	/**
	 * 边长size的白底灰边圆角方框。
	 */
	public Bitmap createIconBitmap254(int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Inset one pixel so the outline stays inside the bitmap.
		RectF rect = new RectF(1, 1, size - 1, size - 1);
		paint.setColor(0xffffffff);
		// The corner radius is a sixth of the size; the fill goes down first, then the outline is
		// drawn over it with the same rect.
		canvas.drawRoundRect(rect, size / 6f, size / 6f, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff888888);
		canvas.drawRoundRect(rect, size / 6f, size / 6f, paint);
		return bitmap;
	}

	public void release() {
		for (Bitmap icon : mIcons.values()) {
			if (icon != null) {
				// Recycled bitmaps must not be used afterwards; clearing the cache makes later
				// calls decode them again.
				icon.recycle();
			}
		}
		mIcons.clear();
	}
}
