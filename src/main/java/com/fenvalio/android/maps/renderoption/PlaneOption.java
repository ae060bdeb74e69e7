/*
 * Mutable settings read by MapViewRender: the fill is drawn first, then the outline only if its
 * width is above 0, dashed when dotted is set.
 */
package com.fenvalio.android.maps.renderoption;

/**
 * 面覆盖物（多边形、椭圆）的绘制属性：边线颜色、宽度、填充色和是否虚线。
 */
public class PlaneOption {
	private int mStrokeColor = 0xff000000;
	private int mStrokeWidth = 1;
	/**
	 * Transparent by default, so a new option shows only the outline.
	 */
	private int mFillColor = 0x00000000;
	private boolean mDottedLine = false;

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

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setDottedLine(boolean dotted) {
		mDottedLine = dotted;
	}

	public boolean isDottedLine() {
		return mDottedLine;
	}
}
