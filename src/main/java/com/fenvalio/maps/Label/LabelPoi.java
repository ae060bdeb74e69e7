/*
 * Draws an optional icon centered on the anchor and a text texture beside it, placed by gravity.
 * loadBitmap renders the wrapped text into a texture once. draw converts the engine's GL point to
 * screen pixels, uploads an icon texture only when a different bitmap arrives, and offsets the
 * text by half the icon size. release frees both textures.
 */
package com.fenvalio.maps.Label;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.VecMapView;

/**
 * 兴趣点注记：图标在定位点上，文字按对齐方式放在图标旁；编号254的图标是文字的底框。
 */
public class LabelPoi extends LabelObject {
	private int mStyle;
	private Bitmap mIcon;
	private long mIconTexture = 0;
	/**
	 * The bitmap the current icon texture was made from, compared by identity to avoid uploading
	 * it again.
	 */
	private Bitmap mIconDrawn;

	public LabelPoi(String text, LabelFont font, int gravity, int style) {
		super(text, font, gravity);
		mStyle = style;
	}

	/**
	 * style大于0时，文字每style个字折成一行。
	 */
	public static String getTitles(String text, int style) {
		if (style <= 0 || text.length() <= style) {
			return text;
		}
		// For example, ten characters with style 4 become lines of 4, 4 and 2.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i += style) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(text, i, Math.min(text.length(), i + style));
		}
		return sb.toString();
	}

	/**
	 * 图标(边长iconSize，中心在原点)和文字合起来的范围。
	 */
	public static Rect getLableBound(int gravity, Rect text, int iconSize) {
		// The icon square is centered on the origin; with an odd size the extra pixel goes right
		// and down.
		Rect icon = new Rect(-iconSize / 2, -iconSize / 2, iconSize - iconSize / 2, iconSize - iconSize / 2);
		Rect t = textRect(gravity, text, iconSize);
		icon.union(t);
		// Shifts the union so its top-left is (0, 0). With icon 20 and a 40x10 text at gravity 0,
		// the union spans (-10,-10)-(50,10), giving a 60x20 bound.
		icon.offset(-icon.left, -icon.top);
		return icon;
	}

	private static Rect textRect(int gravity, Rect text, int iconSize) {
		int w = text.width(), h = text.height();
		int half = iconSize / 2;
		if ((gravity & LabelFont.HCENTER) != 0) {
			// HCENTER with BOTTOM puts the text above the icon.
			if ((gravity & LabelFont.BOTTOM) != 0) {
				return new Rect(-w / 2, -half - h, w - w / 2, -half);
			}
			// HCENTER with VCENTER puts it below the icon; HCENTER alone centers it on the anchor.
			if ((gravity & LabelFont.VCENTER) != 0) {
				return new Rect(-w / 2, half, w - w / 2, half + h);
			}
			return new Rect(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		// RIGHT puts the text's right edge at the icon's left side.
		if ((gravity & LabelFont.RIGHT) != 0) {
			return new Rect(-half - w, -h / 2, -half, h - h / 2);
		}
		// With no flag set, the text starts at the icon's right side.
		return new Rect(half, -h / 2, half + w, h - h / 2);
	}

	public void loadBitmap(MapText text) {
		Bitmap bitmap = text.createBitmap(getTitles(mText, mStyle), mFont, mGravity);
		// When no bitmap is made, the texture stays 0 and draw skips the text.
		if (bitmap != null) {
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
			mTexture = AndroidJni.CreateTexture(bitmap);
		}
	}

	public void setBitmapIcon(Bitmap icon) {
		mIcon = icon;
	}

	public Bitmap getBitmapIcon() {
		return mIcon;
	}

	/**
	 * 在定位点gPoint(GL坐标)画图标和文字。
	 */
	public void draw(int[] gPoint, Bitmap icon, int size) {
		int[] p = {0, 0};
		// Converts the GL point to screen pixels in p.
		VecMapView.g_callbackNDK.GLScreen2Screen(gPoint[0], gPoint[1], p);
		if (icon != null) {
			// A new texture is made only for a different bitmap object, and the old one is freed
			// first.
			if (icon != mIconDrawn) {
				if (mIconTexture != 0) {
					AndroidJni.ReleaseTexture(mIconTexture);
				}
				mIconTexture = AndroidJni.CreateTexture(icon);
				mIconDrawn = icon;
			}
			AndroidJni.DrawTexture(mIconTexture, p[0] - icon.getWidth() / 2, p[1] - icon.getHeight() / 2, p[0], p[1], 0);
		}
		if (mTexture != 0) {
			// The text is offset by size only when an icon is drawn now and none was stored with
			// setBitmapIcon; otherwise it is placed as if the icon size were 0.
			int iconSize = mIcon != null || icon == null ? 0 : size;
			Rect t = textRect(mGravity, new Rect(0, 0, mWidth, mHeight), iconSize);
			// t is relative to the anchor, so adding p gives the top-left corner on screen.
			AndroidJni.DrawTexture(mTexture, p[0] + t.left, p[1] + t.top, p[0], p[1], 0);
		}
	}

	@Override
	public void release() {
		super.release();
		if (mIconTexture != 0) {
			AndroidJni.ReleaseTexture(mIconTexture);
			mIconTexture = 0;
		}
	}
}
