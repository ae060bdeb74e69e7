/*
 * Renders each character of the text to its own texture and draws each at a point supplied per
 * character, so the name can follow a road. release frees every character texture.
 */
package com.fenvalio.maps.Label;

import android.graphics.Bitmap;

import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.VecMapView;

/**
 * 道路名注记：每个字单独放在引擎给出的位置上，沿道路排列。
 */
public class LabelRoad extends LabelObject {
	private long[] mChars;
	private int[] mCharW;
	private int[] mCharH;

	public LabelRoad(String text, LabelFont font, int gravity) {
		super(text, font, gravity);
	}

	public void loadBitmap(MapText text) {
		int n = mText.length();
		mChars = new long[n];
		mCharW = new int[n];
		mCharH = new int[n];
		for (int i = 0; i < n; i++) {
			// A character whose bitmap is null keeps texture 0 and size 0 and is skipped when
			// drawn.
			Bitmap bitmap = text.createBitmap(mText.substring(i, i + 1), mFont, mGravity);
			if (bitmap != null) {
				mCharW[i] = bitmap.getWidth();
				mCharH[i] = bitmap.getHeight();
				mChars[i] = AndroidJni.CreateTexture(bitmap);
			}
		}
	}

	/**
	 * gPoint依次是每个字中心的GL坐标x, y。
	 */
	public void draw(int[] gPoint) {
		if (mChars == null) {
			return;
		}
		int[] p = {0, 0};
		// Stops at whichever runs out first, the characters or the coordinate pairs.
		for (int i = 0; i < mChars.length && 2 * i + 1 < gPoint.length; i++) {
			if (mChars[i] == 0) {
				continue;
			}
			VecMapView.g_callbackNDK.GLScreen2Screen(gPoint[2 * i], gPoint[2 * i + 1], p);
			// Centers each character on its own point.
			AndroidJni.DrawTexture(mChars[i], p[0] - mCharW[i] / 2, p[1] - mCharH[i] / 2, p[0], p[1], 0);
		}
	}

	@Override
	public void release() {
		super.release();
		if (mChars != null) {
			for (long c : mChars) {
				if (c != 0) {
					AndroidJni.ReleaseTexture(c);
				}
			}
			// Set to null so draw returns early and a repeated release does nothing.
			mChars = null;
		}
	}
}
