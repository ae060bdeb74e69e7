/*
 * Holds fixed defaults read through getters: the default typeface, size 24, opaque black text, and
 * an opaque white stroke of width 0.
 */
package com.fenvalio.android.maps.renderoption;

import android.graphics.Typeface;

/**
 * 文字覆盖物的绘制属性：字体、字号、文字颜色、描边和底色。
 */
public class FontOption {
	private Typeface mFontTypeface = Typeface.DEFAULT;
	private int mFontSize = 24;
	private int mFontColor = 0xff000000;
	private int mStrokeColor = 0xffffffff;
	private int mStrokeWidth = 0;
	/**
	 * Alpha is 0, so the fill is fully transparent.
	 */
	private int mFillColor = 0x00000000;

	public Typeface getFontTypeface() {
		return mFontTypeface;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public int getFontColor() {
		return mFontColor;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public int getStrokeWidth() {
		return mStrokeWidth;
	}

	public int getFillColor() {
		return mFillColor;
	}
}
