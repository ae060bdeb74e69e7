/*
 * Mutable stroke settings for PolylineOverlay; the defaults are opaque black and width 1.
 */
package com.fenvalio.android.maps.renderoption;

/**
 * 折线覆盖物的绘制属性：线条颜色和宽度。
 */
public class LineOption {
	private int mStrokeColor = 0xff000000;
	private int mStrokeWidth = 1;

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
	}

	public int getStrokeWidth() {
		return mStrokeWidth;
	}
}
