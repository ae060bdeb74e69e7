/*
 * Per-frame texture cache for icon overlays: call beginDraw, then getTexture for each Drawable
 * drawn in the frame, then endDraw. endDraw releases the native textures of Drawables not
 * requested since beginDraw. A Drawable's texture is built only once, so changes to its contents
 * appear only after it misses a frame and is rebuilt.
 */
package com.fenvalio.android.Overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvalio.maps.AndroidJni;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 图标覆盖物的纹理：每个Drawable只建一次纹理，一帧里没有再用到的纹理在endDraw时释放。
 */
public class DrawableManager {
	private Map<Drawable, Long> mTextures = new HashMap<Drawable, Long>();
	private Set<Drawable> mUsed = new HashSet<Drawable>();

	public void beginDraw() {
		mUsed.clear();
	}

	public void endDraw() {
		Iterator<Map.Entry<Drawable, Long>> it = mTextures.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Drawable, Long> e = it.next();
			if (!mUsed.contains(e.getKey())) {
				AndroidJni.ReleaseTexture(e.getValue());
				it.remove();
			}
		}
	}

	/**
	 * Drawable按其固有大小对应的纹理；大小为0时返回0。
	 */
	public long getTexture(Drawable drawable) {
		// Marked used before the lookup so that its cached texture survives this frame's endDraw.
		mUsed.add(drawable);
		Long texture = mTextures.get(drawable);
		if (texture != null) {
			return texture;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return 0;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// Scaled to the intrinsic size, which can differ from the bitmap's own pixel size.
			bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), w, h, true);
		} else {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bitmap));
		}
		texture = AndroidJni.CreateTexture(bitmap);
		mTextures.put(drawable, texture);
		return texture;
	}
}
